/*
 * Drives the Redeem screen and the two payout screens it opens through Robolectric, with every
 * figure coming from Harness.server(), whose state is reset before each test and read back
 * afterwards to see what a request stored. Each test starts the app for a device number ending in
 * the id of the user it then reads (1003 or 1004), opens Redeem inside MainActivity, and from
 * there opens the wallet transfer or the bank screen. The private helpers build the next started
 * activity, type into fields, tap views and read back toasts, dialogs and list rows. After
 * changing a user's approvals on the server, a test calls redeem again so the app starts afresh.
 */
package com.altador.paytm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.altador.Harness;
import com.altador.MainActivity;
import com.altador.R;
import com.altador.bank.BankActivity;
import com.altador.offerwall.BumperOfferActivity;
import com.altador.profile.ProfileActivity;
import com.altador.profile.UploadKYC;

import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Redeem, the wallet transfer (Transfer and History tabs) and the bank withdrawal, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class PayoutTest {

    @Before
    public void freshServer() {
        // Tests read stored payouts by index, and user 1003's three rows put the first new one at
        // get(3). The server state must therefore start from its seed every time.
        Harness.server().reset();
    }

    /** Starts the app on this device and opens Redeem from the drawer row, once its figures have come. */
    private static MainActivity redeem(String imei) throws Exception {
        // Redeem opens inside this same MainActivity rather than in a new activity, which is why
        // its figures and payout rows are read from main.
        MainActivity main = Harness.start(imei);
        main.findViewById(R.id.layoutRedeem).performClick();
        // Waiting for the word Payable means the reply has been drawn; asserting earlier could
        // read the layout's initial text.
        Harness.waitFor(() -> Harness.text(main, R.id.txtPayableAmount).contains("Payable"));
        return main;
    }

    /** Taps a payout row of Redeem and opens the activity it starts, once its first reply is in. */
    private static <T extends Activity> T open(MainActivity main, int row, Class<T> type) throws Exception {
        main.findViewById(row).performClick();
        // Robolectric does not launch a started intent by itself, so the intent the tap started is
        // taken from Harness.next and built and run through setup here.
        T activity = Robolectric.buildActivity(type, Harness.next(main)).setup().get();
        // Only the wallet screen gets an extra wait: its My Points label gains a count in
        // brackets, such as (1200), once its first reply is in. Other types are returned straight
        // after setup.
        if (type == PaytmActivity.class) {
            Harness.waitFor(() -> ((TextView) activity.findViewById(R.id.rbtnMyPoints)).getText().toString().contains("("));
        }
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String tap(Activity activity, int id) throws Exception {
        // Clearing first means a null return shows the tap raised no toast, instead of handing
        // back the toast of an earlier step.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        // The condition is always true; the call only gives the work the click queued a chance to
        // run before the toast is read.
        Harness.waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of one row of a list, as its adapter draws it. */
    private static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so the result does not depend
        // on views the list already has on screen.
        View view = list.getAdapter().getView(position, null, list);
        StringBuilder sb = new StringBuilder();
        // Texts are joined in depth-first order, each followed by '|'. A check such as "Amount
        // 49|" therefore pins the end of one view's text, so 490 would not match.
        collect(view, sb);
        return sb.toString();
    }

    /** Whether a dialog whose message starts so is showing (later progress dialogs may stand above it). */
    private static boolean shown(String start) {
        // Dialogs that do not match, including any without a txtMessage view, are passed over
        // rather than ending the search.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.txtMessage);
            if (d.isShowing() && message != null && message.getText().toString().startsWith(start)) return true;
        }
        return false;
    }

    private static void collect(View view, StringBuilder sb) {
        // EditText and Button are TextView subclasses, so typed text and button labels are
        // collected too. A view that is neither a TextView nor a ViewGroup adds nothing.
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }

    @Test
    public void redeemShowsServerFiguresAndRefusesBelowMinimum() throws Exception {
        // 1004: 120 points = Rs 12, over the wallet-transfer minimum (10), under the bank one (100).
        MainActivity main = redeem("860000000001004");
        assertEquals(" Payable Amount = ₹ 12", Harness.text(main, R.id.txtPayableAmount));
        assertEquals("Paytm = ₹ 10", Harness.text(main, R.id.txtMinPayableAmountPaytm));
        assertEquals("Wire Transfer(Bank) = ₹ 100", Harness.text(main, R.id.txtMinPayableAmountBank));
        assertEquals("2 days", Harness.text(main, R.id.txtPaytmDays));
        assertEquals("7 days", Harness.text(main, R.id.txtBankDays));

        // The bank row needs 100 and the user has 12, so the tap is refused with a dialog and
        // starts nothing. The wallet row below needs 10 and goes through.
        main.findViewById(R.id.layoutBank).performClick();
        assertEquals("You don't have enough amount for this transaction", Harness.dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.layoutPaytm).performClick();
        assertEquals(PaytmActivity.class.getName(), Harness.next(main).getComponent().getClassName());
    }

    @Test
    public void redeemReplyComingAfterTheScreenIsGoneIsDropped() throws Exception {
        // The activity is built by hand from the launch's next intent so the test holds its
        // controller and can destroy it at a chosen moment.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                Harness.next(Harness.launch("860000000001004"))).setup();
        MainActivity main = controller.get();
        // Inside holdReplies the Redeem request is sent and the looper idled, then the activity is
        // paused, stopped and destroyed. The test passes only if handling the Redeem answer after
        // that raises nothing.
        Harness.holdReplies(() -> {
            main.findViewById(R.id.layoutRedeem).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        });
        assertTrue(main.isDestroyed());
    }

    @Test
    public void transferRecordsPendingRequestListedInHistory() throws Exception {
        MainActivity main = redeem("860000000001003");
        PaytmActivity paytm = open(main, R.id.layoutPaytm, PaytmActivity.class);
        // The user holds 1200 points, at 10 points to the rupee. After 500 are transferred, the
        // same label reads 700 and Redeem's payable reads 70.
        assertEquals("My Points (1200)", ((RadioButton) paytm.findViewById(R.id.rbtnMyPoints)).getText().toString());
        assertEquals("Transaction Charges are 2%", Harness.text(paytm, R.id.txtChargesNote));
        assertEquals("1 INR = 10 Point(s)", Harness.text(paytm, R.id.txtValueNote));
        assertEquals("9000001003", Harness.text(paytm, R.id.etMobile));

        // The transfer is drawn from My Points only once this radio is chosen; left alone, the
        // form checks referral points, as transferMistakesAreRefusedAndChangeNothing shows.
        paytm.findViewById(R.id.rbtnMyPoints).performClick();
        type(paytm, R.id.etPoint, "500");
        // Traced: 500 points / 10 = 50.0 INR; 2% of 50 is a 1.0 charge; 50 - 1 = 49.0 final.
        assertEquals("500.0 Point(s) = 50.0 INR", Harness.text(paytm, R.id.txtNote));
        assertEquals("Final amount are 49.0 INR", Harness.text(paytm, R.id.txtFinalAmount));
        assertEquals("Final charges are 1.0 INR", Harness.text(paytm, R.id.txtFinalCharge));

        // Ticking the terms box shows the numbered terms in a dialog once they arrive. It is
        // closed with Okay before requesting, so the request's own dialogs are not confused with
        // it.
        tap(paytm, R.id.chkTerms);
        Harness.waitFor(() -> Harness.dialogMessage() != null && Harness.dialogMessage().startsWith("1. "));
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle);
        assertEquals("Terms And Condition", title.getText().toString());
        assertTrue(Harness.dialogMessage().contains("2. A charge of 2% is taken"));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOkay).performClick();

        // After the request the screen finishes and starts itself again. The server's new row
        // keeps only the final 49, not the 50 before charges.
        tap(paytm, R.id.txtRequest);
        Harness.waitFor(paytm::isFinishing);
        State.Payout sent = Harness.server().state.user("1003").payouts.get(3);
        assertEquals("pending", sent.status);
        assertEquals("49", sent.amount);

        Intent again = Harness.next(paytm);
        // The restart intent carries isPointTransfer, which puts the ViewPager on page 1, the
        // History tab, instead of page 0.
        assertTrue(again.getBooleanExtra("isPointTransfer", false));
        PaytmActivity history = Robolectric.buildActivity(PaytmActivity.class, again).setup().get();
        assertEquals(1, ((ViewPager) history.findViewById(R.id.viewPager)).getCurrentItem());
        ListView list = history.findViewById(R.id.listView);
        Harness.waitFor(() -> list.getAdapter() != null
                && ((TextView) history.findViewById(R.id.rbtnMyPoints)).getText().toString().contains("("));
        // Three rows: the four stored payouts minus the one listed on the bank screen. The new
        // transfer is the last row.
        assertEquals(3, list.getAdapter().getCount());
        String last = row(list, 2);
        assertTrue(last, last.contains("transfer 500 points") && last.contains("Amount 49|")
                && last.contains("Pending") && last.contains("Type: self points"));
        assertEquals("My Points (700)", ((RadioButton) history.findViewById(R.id.rbtnMyPoints)).getText().toString());

        // Main is still alive under the finished wallet screens. Reopening Redeem must show the
        // deducted balance: 700 / 10 = 70.
        main.findViewById(R.id.layoutRedeem).performClick();
        Harness.waitFor(() -> Harness.text(main, R.id.txtPayableAmount).equals(" Payable Amount = ₹ 70"));
    }

    @Test
    public void payoutGateSendsToProfileThenKycThenReviews() throws Exception {
        State.User user = Harness.server().state.user("1004");
        PaytmActivity paytm = open(redeem("860000000001004"), R.id.layoutPaytm, PaytmActivity.class);
        // Each tap is refused with a toast and sends the user to the first unmet step, in the
        // order profile, KYC documents, review screenshot.
        assertEquals("Please update the profile first.", tap(paytm, R.id.txtRequest));
        assertEquals(ProfileActivity.class.getName(), Harness.next(paytm).getComponent().getClassName());

        // The approvals arrive with the next start of the app.
        user.mobile_status = "1";
        user.address = "2 Lake Road";
        user.zipcode = "110001";
        user.logo = "profile/1004.png";
        paytm = open(redeem("860000000001004"), R.id.layoutPaytm, PaytmActivity.class);
        assertEquals("Please upload the kyc documents first.", tap(paytm, R.id.txtRequest));
        assertEquals(UploadKYC.class.getName(), Harness.next(paytm).getComponent().getClassName());

        user.kyc_1 = "kyc/1004_1.png";
        user.kyc_2 = "kyc/1004_2.png";
        paytm = open(redeem("860000000001004"), R.id.layoutPaytm, PaytmActivity.class);
        assertEquals("Please upload the review screenshot first.", tap(paytm, R.id.txtRequest));
        assertEquals(BumperOfferActivity.class.getName(), Harness.next(paytm).getComponent().getClassName());
        // None of the refused taps stored a payout.
        assertTrue(user.payouts.isEmpty());
    }

    @Test
    public void transferMistakesAreRefusedAndChangeNothing() throws Exception {
        State.User user = Harness.server().state.user("1003");
        user.points = 8000;    // 6700 of my points free: the maximum (5000) can be passed
        PaytmActivity paytm = open(redeem("860000000001003"), R.id.layoutPaytm, PaytmActivity.class);
        // Referral Points is checked here because My Points is not yet chosen. Note that 6701 also
        // exceeds the 5000 maximum, so the balance check must run before the maximum check for
        // this message to appear; 99 trips only the minimum and 5001 only the maximum.
        assertEquals("you have insufficient Referral Points", enter(paytm, "60"));
        paytm.findViewById(R.id.rbtnMyPoints).performClick();
        assertEquals("Please Enter the Points.", enter(paytm, ""));
        assertEquals("you have insufficient My Points", enter(paytm, "6701"));
        assertEquals("Minimum Transfer Points is: 100", enter(paytm, "99"));
        assertEquals("Maximum Transfer Points is: 5000", enter(paytm, "5001"));
        // Every refusal happens in the form; the server still holds its three rows.
        assertEquals(3, user.payouts.size());

        // The server holds fewer points than the form was given: it refuses and nothing changes.
        user.points = 1500;
        // 500 passes the form's checks against the points loaded at start, so only the server can
        // refuse it.
        enter(paytm, "500");
        Harness.waitFor(() -> Harness.dialogMessage() != null && Harness.dialogMessage().startsWith("You have only"));
        assertEquals("You have only 200 points available.", Harness.dialogMessage());
        assertEquals(3, user.payouts.size());
        // A refused request leaves the screen open with the typed 500 still in place.
        assertFalse(paytm.isFinishing());
        assertEquals("500", Harness.text(paytm, R.id.etPoint));
    }

    private static String enter(PaytmActivity paytm, String points) throws Exception {
        type(paytm, R.id.etPoint, points);
        return tap(paytm, R.id.txtRequest);
    }

    @Test
    public void bankWithdrawalIsRecordedAndListedBelow() throws Exception {
        State.User user = Harness.server().state.user("1003");
        BankActivity bank = open(redeem("860000000001003"), R.id.layoutBank, BankActivity.class);
        ListView list = bank.findViewById(R.id.bankWithDrawListView);
        Harness.waitFor(() -> list.getAdapter() != null);
        // The bank screen lists this user's earlier withdrawals below the form: one row at first.
        assertEquals(1, list.getAdapter().getCount());

        type(bank, R.id.beneficiary_name, "Complete Demo");
        type(bank, R.id.account_number, "998877665544");
        type(bank, R.id.bank_name, "Demo Bank");
        type(bank, R.id.amount, "100");
        // With every field but the IFSC code filled, the form stops there and sends nothing, as
        // the unchanged count shows.
        assertEquals("Please Enter the IFSC Code.", tap(bank, R.id.txtSubmit));
        assertEquals(3, user.payouts.size());

        type(bank, R.id.ifsc_code, "DEMO0000002");
        // This row is given a status the adapter has no word for; that sets up the recycled-view
        // check at the end.
        user.payouts.get(2).status = "on hold";
        tap(bank, R.id.txtSubmit);
        // The history below is replaced by a new one after the answer.
        Harness.waitFor(() -> {
            ListView shown = bank.findViewById(R.id.bankWithDrawListView);
            return shown.getAdapter() != null && shown.getAdapter().getCount() == 2;
        });
        // 100 INR at 10 points to the rupee is 1000 points, as the success dialog states.
        assertTrue(shown("Your withdrawal of 100 INR (1000 points)"));
        String last = row(bank.findViewById(R.id.bankWithDrawListView), 1);
        assertTrue(last, last.contains("998877665544") && last.contains("Rs. 100") && last.contains("Pending"));
        assertEquals("pending", user.payouts.get(3).status);
        // A successful request clears the amount field.
        assertEquals("", Harness.text(bank, R.id.amount));

        // A status none of the words match shows none, even in a row view that showed one before
        ListView shown = bank.findViewById(R.id.bankWithDrawListView);
        // Row 1 is drawn first, so it shows Pending. Passing it as convertView for row 0 checks
        // that the adapter blanks the status instead of leaving the old text.
        View recycled = shown.getAdapter().getView(1, null, shown);
        TextView status = shown.getAdapter().getView(0, recycled, shown).findViewById(R.id.txtStatus);
        assertEquals("", status.getText().toString());
    }
}
