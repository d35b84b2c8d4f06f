package com.altador.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;

import com.altador.Harness;
import com.altador.MainActivity;
import com.altador.R;

import java.awt.Color;

import backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Opens the profile from the drawer and waits until the server's profile fills the form. */
    static ProfileActivity open(MainActivity main) throws Exception {
        main.findViewById(R.id.layoutProfile).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, Harness.next(main)).setup().get();
        Harness.waitFor(() -> !Harness.text(profile, R.id.txtMobileMessage).isEmpty());
        return profile;
    }

    static void type(ProfileActivity profile, int id, String text) {
        ((EditText) profile.findViewById(id)).setText(text);
    }

    @Test
    public void profileFormIsStoredAndShownAgain() throws Exception {
        Gallery.install();
        MainActivity main = Harness.start("860000000001004");
        ProfileActivity profile = open(main);
        assertEquals("Plain Demo", Harness.text(profile, R.id.etName));
        assertEquals("9000001004", Harness.text(profile, R.id.etMobile));
        assertEquals("*Click here to verify now", Harness.text(profile, R.id.txtMobileMessage));

        ImageView photo = profile.findViewById(R.id.imageViewUser);
        Gallery.pick(profile, photo, Gallery.picture(64, 80, Color.ORANGE));
        Harness.waitFor(() -> Gallery.shown(photo) != null);
        type(profile, R.id.etAmpleID, "AMP77");
        type(profile, R.id.etAddress, "12 Lake Road");
        type(profile, R.id.etZipCode, "110001");
        profile.findViewById(R.id.txtUpdate).performClick();
        Harness.waitFor(() -> Harness.dialogMessage() != null);
        System.out.println("DIALOG " + Harness.dialogMessage());

        State.User user = Harness.server().state.user("1004");
        assertEquals("12 Lake Road", user.address);
        assertEquals("110001", user.zipcode);
        assertEquals("AMP77", user.ample_id);
        System.out.println("LOGO " + user.logo + " " + Harness.server().state.files.get(user.logo).length);

        profile.finish();
        ProfileActivity again = open(main);
        assertEquals("12 Lake Road", Harness.text(again, R.id.etAddress));
        assertEquals("110001", Harness.text(again, R.id.etZipCode));
        assertEquals("AMP77", Harness.text(again, R.id.etAmpleID));
        Bitmap shown = Gallery.shown((ImageView) again.findViewById(R.id.imageViewUser));
        assertNotNull(shown);
        System.out.println("SHOWN " + shown.getWidth() + "x" + shown.getHeight() + " " + Integer.toHexString(shown.getPixel(5, 5)));
    }
}
