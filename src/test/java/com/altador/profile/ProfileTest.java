/*
 * Checks the profile screen against the server for user 1004. A full form with a picked photo is
 * stored and shown again, the mobile number is verified only by the OTP the server issued, and
 * incomplete input is refused before any request. open, type and askOtp are package-level so
 * PayoutGateTest and UploadKYCTest reuse them.
 */
package com.altador.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;

import com.altador.Harness;
import com.altador.MainActivity;
import com.altador.R;

import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void freshServer() {
        // Tests assert untouched seeded fields, such as the name and an empty address, so the seed
        // must be restored before each test.
        Harness.server().reset();
    }

    /** Opens the profile from the drawer and waits until the server's profile fills the form. */
    static ProfileActivity open(MainActivity main) throws Exception {
        main.findViewById(R.id.layoutProfile).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, Harness.next(main)).setup().get();
        // The mobile message is empty until the profile reply fills the form, so a non-empty text
        // marks the load as done.
        Harness.waitFor(() -> !Harness.text(profile, R.id.txtMobileMessage).isEmpty());
        return profile;
    }

    static void type(ProfileActivity profile, int id, String text) {
        ((EditText) profile.findViewById(id)).setText(text);
    }

    /** Taps "verify now" and waits for the OTP dialog; returns the OTP the server issued. */
    static String askOtp(ProfileActivity profile, State.User user) throws Exception {
        // Clearing the field first makes the wait end only when the new OTP dialog assigns its own
        // EditText, not one left from an earlier dialog.
        profile.etOTP = null;
        profile.findViewById(R.id.txtMobileMessage).performClick();
        Harness.waitFor(() -> profile.etOTP != null && profile.etOTP.isShown());
        // The server's otps map is keyed by the number shown on the form, so an edited mobile
        // number would look up a different entry.
        return user.otps.get(Harness.text(profile, R.id.etMobile));
    }

    @Test
    public void profileFormIsStoredAndShownAgain() throws Exception {
        Gallery.install();
        MainActivity main = Harness.start("860000000001004");
        ProfileActivity profile = open(main);
        assertEquals("Plain Demo", Harness.text(profile, R.id.etName));
        assertEquals("9000001004", Harness.text(profile, R.id.etMobile));

        ImageView photo = profile.findViewById(R.id.imageViewUser);
        // A 64 by 80 picture is picked; it comes back sampled down after reopening.
        Gallery.pick(profile, photo, Gallery.picture(64, 80, 0xFFC800));
        Harness.waitFor(() -> Gallery.shown(photo) != null);
        type(profile, R.id.etName, "Plain Demo Two");
        type(profile, R.id.etAmpleID, "AMP77");
        type(profile, R.id.etAddress, "12 Lake Road");
        type(profile, R.id.etZipCode, "110001");
        // Update stores the form while the number stays unverified, as the reply's wording shows.
        profile.findViewById(R.id.txtUpdate).performClick();
        Harness.waitFor(() -> Harness.dialogMessage() != null);
        assertEquals("Your profile is updated. Please verify your mobile number.", Harness.dialogMessage());

        // Finishing and reopening from the same main proves the values came back from the server
        // rather than from this activity's views.
        profile.finish();
        ProfileActivity again = open(main);
        assertEquals("Plain Demo Two", Harness.text(again, R.id.etName));
        assertEquals("AMP77", Harness.text(again, R.id.etAmpleID));
        assertEquals("12 Lake Road", Harness.text(again, R.id.etAddress));
        assertEquals("110001", Harness.text(again, R.id.etZipCode));
        // The photo comes back from the server's URL: the picked picture at half size (inSampleSize 2).
        assertTrue(Gallery.same(Gallery.shown((ImageView) again.findViewById(R.id.imageViewUser)), 32, 40, 0xFFC800));
    }

    @Test
    public void mobileIsVerifiedWithTheServersOtpOnly() throws Exception {
        MainActivity main = Harness.start("860000000001004");
        State.User user = Harness.server().state.user("1004");
        ProfileActivity profile = open(main);
        String otp = askOtp(profile, user);
        assertEquals(6, otp.length());

        // A wrong code, typed or submitted, leaves the number unverified and sends nothing.
        String wrong = String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000);
        // Typing alone already triggers the match check; the dialog's Submit button is then
        // checked too.
        profile.etOTP.setText(wrong);
        assertEquals("OTP Do Not Match", ShadowToast.getTextOfLatestToast());
        profile.etOTP.getRootView().findViewById(R.id.txtSubmit).performClick();
        assertEquals("OTP Do Not Match", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.etOTP.isShown());
        // The server still marks the number unverified.
        assertEquals("0", user.mobile_status);

        profile.etOTP.setText(otp);
        Harness.waitFor(() -> Harness.text(profile, R.id.txtMobileMessage).equals("*Verified"));
        assertEquals("1", user.mobile_status);
        // Once verified, the number can no longer be edited.
        assertFalse(profile.findViewById(R.id.etMobile).isEnabled());
        assertEquals("Your profile is updated.", Harness.dialogMessage());
    }

    @Test
    public void incompleteInputIsRefusedBeforeSending() throws Exception {
        MainActivity main = Harness.start("860000000001004");
        State.User user = Harness.server().state.user("1004");
        ProfileActivity profile = open(main);

        // A request would show its progress dialog at once; none is shown.
        type(profile, R.id.etMobile, "900000100");
        profile.findViewById(R.id.txtMobileMessage).performClick();
        assertEquals("Please enter the valid mobile number.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(profile, R.id.etMobile, "9000001004");
        type(profile, R.id.etName, "");
        type(profile, R.id.etAddress, "12 Lake Road");
        profile.findViewById(R.id.txtUpdate).performClick();
        assertEquals("Please Enter the Name", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // No OTP was issued, and the server's name and address keep their seeded values.
        assertTrue(user.otps.isEmpty());
        assertEquals("Plain Demo", user.name);
        assertEquals("", user.address);
    }
}
