/*
 * Walks the Bumper Offer from a started app: its heading, the app icon loaded through Picasso, and
 * the store link on the app row. It then picks a screenshot into each of four slots and uploads
 * them. A reopen must show the same four pictures and mark the screen verified, and the stub's
 * user record shows whether anything was uploaded.
 */
package com.altador.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.altador.Harness;
import com.altador.MainActivity;
import com.altador.R;
import com.altador.profile.Gallery;

import backend.State;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BumperOfferTest {

    private static final int[] SLOTS = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
    /**
     * Each colour is paired by index with SLOTS, so the four pictures differ from one another.
     */
    private static final int[] COLOURS = {0xCC3333, 0x33CC33, 0x3333CC, 0xCCCC33};

    /** Opens the Bumper Offer from the drawer and waits until its load is over. */
    private static BumperOfferActivity open(MainActivity main) throws Exception {
        main.findViewById(R.id.layoutBumperOffer).performClick();
        BumperOfferActivity bumper = Robolectric.buildActivity(BumperOfferActivity.class, Harness.next(main)).setup().get();
        // The load counts as over when the latest dialog, the screen's loading one, is no longer
        // showing.
        Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return bumper;
    }

    @Test
    public void fourScreenshotsAreUploadedAndThenLockTheScreen() throws Exception {
        Gallery.install();
        MainActivity main = Harness.start("860000000001004");
        State.User user = Harness.server().state.user("1004");
        BumperOfferActivity bumper = open(main);
        assertEquals("Rate our app\nGive us a review and upload four screenshots of it.", Harness.text(bumper, R.id.txtAppName));
        // The app's icon comes through Picasso from the stub's URL (its pictures are 96 px; the placeholders
        // 48); Picasso delivers after a delay, so the clock moves on too.
        ImageView icon = bumper.findViewById(R.id.imgAppIcon);
        Harness.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return Gallery.shown(icon) != null && Gallery.shown(icon).getWidth() == 96;
        });
        bumper.findViewById(R.id.appLayout).performClick();
        Intent link = shadowOf(bumper).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The app row opens this app's own store page.
        assertEquals("market://details?id=com.altador", link.getDataString());

        for (int i = 0; i < 4; i++) {
            // Before the fourth pick only three slots are filled, so Upload refuses with a toast
            // that names the empty fourth slot.
            if (i == 3) {
                bumper.findViewById(R.id.txtUpload).performClick();
                assertEquals("Please select the screenshot4!", ShadowToast.getTextOfLatestToast());
            }
            ImageView slot = bumper.findViewById(SLOTS[i]);
            // The first size argument steps through 20, 24, 28 and 32, so with its colour each
            // picture is distinct, and the reopen check proves that each picture came back to its
            // own slot.
            Gallery.pick(bumper, slot, Gallery.picture(20 + 4 * i, 30, COLOURS[i]));
            Harness.waitFor(() -> Gallery.shown(slot) != null);
        }
        // Nothing reaches the server before Upload is tapped, so the user's first photo is still
        // empty.
        assertEquals("", user.photos[0]);
        bumper.findViewById(R.id.txtUpload).performClick();
        Harness.waitFor(() -> Harness.dialogMessage() != null);
        assertEquals("Your screenshots are uploaded.", Harness.dialogMessage());

        // Reopened: the four screenshots come back in their slots, verified, and the screen is locked.
        bumper.finish();
        BumperOfferActivity again = open(main);
        for (int i = 0; i < 4; i++) {
            assertTrue(Gallery.same(Gallery.shown((ImageView) again.findViewById(SLOTS[i])), 20 + 4 * i, 30, COLOURS[i]));
        }
        assertEquals("Verified", Harness.text(again, R.id.txtUpload));
        // Once the screen is verified, tapping a slot shows a dialog and opens no picker.
        again.findViewById(R.id.imageView2).performClick();
        assertEquals("Your review screenshots are verified.", Harness.dialogMessage());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
