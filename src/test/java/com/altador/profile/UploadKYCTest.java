/*
 * Checks the KYC screen for user 1004. Both document slots must be filled before upload, and the
 * upload leaves the profile fields alone. The stored pictures come back at half size in their own
 * slots. A screen opened with a bare intent shows the approved state and refuses another upload;
 * open is reused by PayoutGateTest.
 */
package com.altador.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.altador.Harness;
import com.altador.MainActivity;
import com.altador.R;

import backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadKYCTest {

    /** Starts the screen and waits until its first load is over. */
    static UploadKYC open(Intent intent) throws Exception {
        UploadKYC kyc = Robolectric.buildActivity(UploadKYC.class, intent).setup().get();
        // The first load shows a progress dialog. Once the latest dialog is closed, the slots hold
        // whatever the server returned.
        Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return kyc;
    }

    @Test
    public void documentsAreStoredWithoutTouchingTheProfileAndThenApproved() throws Exception {
        Gallery.install();
        MainActivity main = Harness.start("860000000001004");
        State.User user = Harness.server().state.user("1004");
        ProfileActivity profile = ProfileTest.open(main);
        profile.findViewById(R.id.txtKYC).performClick();
        UploadKYC kyc = open(Harness.next(profile));

        ImageView front = kyc.findViewById(R.id.imageView1), back = kyc.findViewById(R.id.imageView2);
        Gallery.pick(kyc, front, Gallery.picture(60, 40, 0x3366CC));
        Harness.waitFor(() -> Gallery.shown(front) != null);
        kyc.findViewById(R.id.txtUpload).performClick();
        // With only imageView1 filled, the upload is refused, and the message names the second
        // slot the address proof.
        assertEquals("Please select the Address Proof!", ShadowToast.getTextOfLatestToast());
        Gallery.pick(kyc, back, Gallery.picture(40, 60, 0xCC3333));
        Harness.waitFor(() -> Gallery.shown(back) != null);
        kyc.findViewById(R.id.txtUpload).performClick();
        Harness.waitFor(() -> Harness.dialogMessage() != null);
        assertEquals("Your KYC documents are uploaded.", Harness.dialogMessage());
        assertEquals("Plain Demo", user.name);
        assertEquals("9000001004", user.mobile_no);
        // The logo stays empty: the documents are not stored as the profile photo.
        assertEquals("", user.logo);

        // Reopened from the profile, both documents come back from the server's URLs, each in its slot.
        kyc.finish();
        profile = ProfileTest.open(main);
        profile.findViewById(R.id.txtKYC).performClick();
        UploadKYC again = open(Harness.next(profile));
        // 60x40 returns as 30x20 and 40x60 as 20x30, so swapped slots would fail on both size and
        // colour.
        assertTrue(Gallery.same(Gallery.shown((ImageView) again.findViewById(R.id.imageView1)), 30, 20, 0x3366CC));
        assertTrue(Gallery.same(Gallery.shown((ImageView) again.findViewById(R.id.imageView2)), 20, 30, 0xCC3333));

        // Opened as the payout gate opens it, it reads get_profile's kyc_status: approved and locked.
        UploadKYC gate = open(new Intent(RuntimeEnvironment.getApplication(), UploadKYC.class));
        // The upload button now reads Approved. Tapping it shows a dialog instead of sending
        // anything.
        assertEquals("Approved", Harness.text(gate, R.id.txtUpload));
        gate.findViewById(R.id.txtUpload).performClick();
        assertEquals("KYC Already Updated", Harness.dialogMessage());
    }
}
