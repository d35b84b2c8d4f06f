/*
 * Takes user 1004 through every step the payout request demands, in order, until a wallet request
 * is stored on the server. Each step is done on its own screen: profile with OTP, KYC upload, then
 * review screenshots, with every picture supplied through Gallery picks. After each step,
 * startPaytm starts the app again so the static Utils flags are refreshed, and request checks that
 * the gate now sends the user one step further.
 */
package com.altador.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.altador.Harness;
import com.altador.R;
import com.altador.Utils;
import com.altador.offerwall.BumperOfferActivity;
import com.altador.paytm.PaytmActivity;

import backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayoutGateTest {
    private static final String DEVICE = "860000000001004";

    /** A new start of the app, then the Paytm screen once its charges have loaded. */
    private static PaytmActivity startPaytm() throws Exception {
        // The fresh start is what refreshes Utils.profileStatus, kycStatus and reviewStatus. The
        // activity is then built without an intent.
        Harness.start(DEVICE);
        PaytmActivity paytm = Robolectric.buildActivity(PaytmActivity.class).setup().get();
        // The label gains an opening bracket and a count once the charges reply is in.
        Harness.waitFor(() -> Harness.text(paytm, R.id.rbtnMyPoints).startsWith("My Points ("));
        return paytm;
    }

    /** Taps Request; returns the start of the screen the gate sent the user to, which must be this one. */
    private static Intent request(PaytmActivity paytm, Class<?> screen) {
        paytm.findViewById(R.id.txtRequest).performClick();
        // The gate starts another screen instead of sending a request, so the tap's started intent
        // is what gets checked.
        Intent next = Harness.next(paytm);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void pick(android.app.Activity activity, int slot, int rgb) throws Exception {
        ImageView view = activity.findViewById(slot);
        // A 24 by 24 picture in one colour is enough. The wait ends once the slot shows a bitmap,
        // meaning the pick was decoded.
        Gallery.pick(activity, view, Gallery.picture(24, 24, rgb));
        Harness.waitFor(() -> Gallery.shown(view) != null);
    }

    private static void upload(android.app.Activity activity, String message) throws Exception {
        activity.findViewById(R.id.txtUpload).performClick();
        // Comparing from the expected message's side tolerates a null message while the upload is
        // still running.
        Harness.waitFor(() -> message.equals(Harness.dialogMessage()));
    }

    @Test
    public void profileKycAndScreenshotsDoneLetAPaytmRequestThrough() throws Exception {
        Gallery.install();
        State.User user = Harness.server().state.user("1004");

        // Profile: a photo and the fields, then the OTP, whose match posts the whole form.
        ProfileActivity profile = ProfileTest.open(Harness.start(DEVICE));
        pick(profile, R.id.imageViewUser, 0x8844CC);
        ProfileTest.type(profile, R.id.etAmpleID, "AMP1004");
        ProfileTest.type(profile, R.id.etAddress, "3 Hill Lane");
        ProfileTest.type(profile, R.id.etZipCode, "560001");
        String otp = ProfileTest.askOtp(profile, user);
        profile.etOTP.setText(otp);
        Harness.waitFor(() -> Harness.text(profile, R.id.txtMobileMessage).equals("*Verified"));

        // The next start knows the profile is done; the gate then asks for the KYC documents.
        Intent next = request(startPaytm(), UploadKYC.class);
        assertTrue(Utils.profileStatus);
        assertFalse(Utils.kycStatus);
        UploadKYC kyc = UploadKYCTest.open(next);
        pick(kyc, R.id.imageView1, 0x2288AA);
        pick(kyc, R.id.imageView2, 0xAA8822);
        upload(kyc, "Your KYC documents are uploaded.");

        next = request(startPaytm(), BumperOfferActivity.class);
        assertTrue(Utils.kycStatus);
        assertFalse(Utils.reviewStatus);
        BumperOfferActivity bumper = Robolectric.buildActivity(BumperOfferActivity.class, next).setup().get();
        // The bumper screen shows a dialog while it loads; the picks wait until it is closed.
        Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        int[] slots = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
        for (int slot : slots) {
            pick(bumper, slot, 0x44AA44);
        }
        upload(bumper, "Your screenshots are uploaded.");

        // All three flags come with the next start's initial, and the request goes to the server.
        PaytmActivity paytm = startPaytm();
        assertTrue(Utils.profileStatus && Utils.kycStatus && Utils.reviewStatus);
        ((RadioButton) paytm.findViewById(R.id.rbtnMyPoints)).setChecked(true);
        ((EditText) paytm.findViewById(R.id.etPoint)).setText("100");
        paytm.findViewById(R.id.txtRequest).performClick();
        // The request is answered asynchronously, so the test waits for the server's list to gain
        // a row.
        Harness.waitFor(() -> !user.payouts.isEmpty());
        State.Payout row = user.payouts.get(0);
        assertEquals("paytm", row.kind);
        assertEquals("pending", row.status);
        assertEquals("100", row.point);
        assertEquals("self", row.type);
        // account_id matches the mobile number this user's profile shows.
        assertEquals("9000001004", row.account_id);
    }
}
