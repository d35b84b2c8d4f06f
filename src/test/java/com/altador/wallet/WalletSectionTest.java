/*
 * Exercises the wallet screen's buttons against the test server. The covered flows are sharing the
 * referral code, the referral plan and earnings screens, the My Team list and its drill-down, and
 * Team Status, including a user with no team. Each test starts through open, which waits for the
 * points figure and then drains the intents queued during start-up, so started() returns only what
 * the test's tap launched. Several tests sample Harness.volleyThreads before a tap and compare it
 * afterwards. rows and ring read row and progress-ring contents, using reflection for fields with
 * no public getter.
 */
package com.altador.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altador.Harness;
import com.altador.MainActivity;
import com.altador.R;
import com.altador.network.AdvanceNetworkFragment;
import com.altador.plan.ReferralEarningActivity;
import com.altador.plan.ReferralPlanActivity;
import com.altador.progressbar.CircularProgressBarMain;

import backend.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The wallet screen's buttons, signed in as demo user 1001 (a ten-member team) or 1004 (no team). */
@RunWith(RobolectricTestRunner.class)
public class WalletSectionTest {

    private MainActivity main;

    @Before
    public void reset() {
        // responseString is static, so it outlives each test's activity; clearing it before every
        // test stops a value left by an earlier test from affecting this one.
        WalletFragment.responseString = "";
    }

    /** Starts the app as this demo user and waits for the wallet figures. */
    private void open(String imei) throws Exception {
        main = Harness.start(imei);
        // txtMyPoints stays empty until the wallet figures are shown, so a non-empty value marks
        // the wallet as loaded.
        Harness.waitFor(() -> !Harness.text(main, R.id.txtMyPoints).isEmpty());
        // getNextStartedActivity removes each intent as it returns it, so this empty loop drains
        // the queue until it returns null.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops whatever start-up started
        }
    }

    private Intent started() throws Exception {
        // peek waits without consuming the intent; get then removes it, so a later call does not
        // see the same intent again.
        Harness.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return Harness.text(activity, id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each shown row as "name count status", e.g. "Ravi 6 Active". */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The count badge is a drawable whose number sits in a field named text, read by
            // reflection because the ImageView exposes only the drawable.
            Object badge = ((ImageView) row.findViewById(R.id.imgTotal)).getDrawable();
            String status = text(row, R.id.txtStatus).trim();
            // Keeps only the status text's last word, so a status ending in " Active" yields
            // Active; with no space, lastIndexOf gives -1 and the whole trimmed text is kept.
            rows.add(text(row, R.id.txtName) + " " + ReflectionHelpers.getField(badge, "text") + " "
                    + status.substring(status.lastIndexOf(' ') + 1));
        }
        return rows;
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static String ring(View root, int id) {
        CircularProgressBarMain bar = root.findViewById(id);
        // Joins the progress value with the private title field, e.g. progress 80 and title "80%
        // Active" give "80 80% Active".
        return bar.getProgress() + " " + ReflectionHelpers.getField(bar, "title");
    }

    @Test
    public void addFriendsSharesTheReferralCode() throws Exception {
        open("860000000001001");
        // The count is sampled after start-up and compared after the tap, so sharing must leave
        // Harness.volleyThreads unchanged.
        long threads = Harness.volleyThreads();
        main.findViewById(R.id.btnAddFriends).performClick();
        Intent chooser = started();
        assertEquals(threads, Harness.volleyThreads());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must carry the signed-in user's referral code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("REF1001"));
    }

    @Test
    public void referralPlanShowsTheLevelPercentages() throws Exception {
        open("860000000001001");
        long threads = Harness.volleyThreads();
        main.findViewById(R.id.btnReferralPlan).performClick();
        Intent intent = started();
        assertEquals(ReferralPlanActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the activity from it to
        // run the screen.
        ReferralPlanActivity plan = Robolectric.buildActivity(ReferralPlanActivity.class, intent).setup().get();
        // txtMessage is filled from the server reply, so it is awaited before the level texts are
        // read.
        Harness.waitFor(() -> !text(plan, R.id.txtMessage).isEmpty());
        assertEquals(threads, Harness.volleyThreads());
        assertEquals(Arrays.asList("10%", "5%", "3%", "2%", "1%"), Arrays.asList(text(plan, R.id.txtLevel1),
                text(plan, R.id.txtLevel2), text(plan, R.id.txtLevel3), text(plan, R.id.txtLevel4), text(plan, R.id.txtLevel5)));
        assertEquals(State.str(Harness.server().state.referral_plan, "note"), text(plan, R.id.txtMessage));
    }

    @Test
    public void referralPointsOpenTheEarningsPerLevel() throws Exception {
        open("860000000001001");
        // 71 is the sum of the per-level points checked below: 45 + 20 + 3 + 2 + 1.
        assertEquals("71", text(main, R.id.txtRefPoints));
        main.findViewById(R.id.txtRefPoints).performClick();
        Intent intent = started();
        assertEquals(ReferralEarningActivity.class.getName(), intent.getComponent().getClassName());
        ReferralEarningActivity earning = Robolectric.buildActivity(ReferralEarningActivity.class, intent).setup().get();
        Harness.waitFor(() -> !text(earning, R.id.txtLevel5Points).isEmpty());
        // Level 1: 10% of 300 + 150 + 0; level 2: 5% of 200 + 100 + 100; levels 3-5: 100 each; level 6 pays nothing.
        assertEquals(Arrays.asList("3", "3", "1", "1", "1"), Arrays.asList(text(earning, R.id.txtLevel1Friends),
                text(earning, R.id.txtLevel2Friends), text(earning, R.id.txtLevel3Friends),
                text(earning, R.id.txtLevel4Friends), text(earning, R.id.txtLevel5Friends)));
        assertEquals(Arrays.asList("45 Points", "20 Points", "3 Points", "2 Points", "1 Points"), Arrays.asList(
                text(earning, R.id.txtLevel1Points), text(earning, R.id.txtLevel2Points), text(earning, R.id.txtLevel3Points),
                text(earning, R.id.txtLevel4Points), text(earning, R.id.txtLevel5Points)));
    }

    @Test
    public void myTeamListsDirectReferralsAndDrillsDown() throws Exception {
        open("860000000001001");
        long threads = Harness.volleyThreads();
        main.findViewById(R.id.btnMyTeam).performClick();
        // The list fills after the reply, so its child count is polled until the three direct
        // referrals are laid out.
        Harness.waitFor(() -> ((RecyclerView) main.findViewById(R.id.networkListView)).getChildCount() == 3);
        RecyclerView list = main.findViewById(R.id.networkListView);
        assertEquals(Arrays.asList("Ravi 6 Active", "Meena 1 Block", "Kiran 0 Active"), rows(list));
        // The total counts the whole team: 3 direct members plus their counts 6 + 1 + 0 give 10.
        assertEquals("Total\n10", MainActivity.txtTotalUser.getText().toString());

        // Kiran has no team: the tap sends nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        list.getChildAt(2).performClick();
        // The latest dialog being the same object shows that the tap opened no new dialog.
        assertSame(before, ShadowDialog.getLatestDialog());

        list.getChildAt(0).performClick();
        Harness.waitFor(() -> top() instanceof AdvanceNetworkFragment && top().getView() != null
                && ((RecyclerView) top().getView().findViewById(R.id.networkListView)).getChildCount() == 2);
        // The drill-down pushes exactly one back stack entry, so a single pop returns to the
        // direct list.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(Arrays.asList("Sunil 4 Active", "Divya 0 Block"),
                rows((RecyclerView) top().getView().findViewById(R.id.networkListView)));
        assertEquals(threads, Harness.volleyThreads());

        // Back on the direct referrals, the first row is still Ravi's
        main.getSupportFragmentManager().popBackStackImmediate();
        // Repeating the drill-down after popBackStackImmediate checks that the second tap gives
        // the same two rows as the first.
        list.getChildAt(0).performClick();
        Harness.waitFor(() -> top() instanceof AdvanceNetworkFragment && top().getView() != null
                && ((RecyclerView) top().getView().findViewById(R.id.networkListView)).getChildCount() == 2);
        assertEquals(Arrays.asList("Sunil 4 Active", "Divya 0 Block"),
                rows((RecyclerView) top().getView().findViewById(R.id.networkListView)));
    }

    @Test
    public void teamStatusShowsActiveAndBlockedShares() throws Exception {
        open("860000000001001");
        main.findViewById(R.id.btnTeamStatus).performClick();
        // txtBlock is absent until Team Status replaces the wallet, so the wait covers both a null
        // view and empty text.
        Harness.waitFor(() -> main.findViewById(R.id.txtBlock) != null && !text(main, R.id.txtBlock).isEmpty());
        View root = top().getView();
        // Ten members with 8 active and 2 blocked give rings of 80 and 20 percent.
        assertEquals("80 80% Active", ring(root, R.id.progressBarActive));
        assertEquals("20 20% Block", ring(root, R.id.progressBarBlock));
        assertEquals("8 Active", text(root, R.id.txtActive));
        assertEquals("2 Block", text(root, R.id.txtBlock));
        assertEquals("Active members in your team", text(root, R.id.lblActive));
        assertEquals("Total 10 User(s)", text(root, R.id.txtTotalUser));
    }

    @Test
    public void userWithoutTeamSeesEmptyTeamAndZeroStatus() throws Exception {
        open("860000000001004");
        main.findViewById(R.id.btnMyTeam).performClick();
        Harness.waitFor(() -> main.findViewById(R.id.layoutNoItemFound) != null
                && main.findViewById(R.id.layoutNoItemFound).getVisibility() == View.VISIBLE);
        // With the empty layout shown, the list must also lay out no rows.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.networkListView)).getChildCount());

        // Back to the wallet through the toolbar balance, then Team Status.
        MainActivity.txtTotalUser.performClick();
        Harness.waitFor(() -> main.findViewById(R.id.btnTeamStatus) != null);
        main.findViewById(R.id.btnTeamStatus).performClick();
        Harness.waitFor(() -> main.findViewById(R.id.txtBlock) != null && !text(main, R.id.txtBlock).isEmpty());
        View root = top().getView();
        assertEquals("0 Active", text(root, R.id.txtActive));
        assertEquals("0 Block", text(root, R.id.txtBlock));
        assertEquals("Total 0 User(s)", text(root, R.id.txtTotalUser));
        // With a total of 0, the active ring is still expected to read 0 and "0% Active".
        assertEquals("0 0% Active", ring(root, R.id.progressBarActive));
    }
}
