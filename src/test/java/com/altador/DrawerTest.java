/*
 * Drives MainActivity's navigation drawer under Robolectric. Each test starts the activity through
 * Harness with its own id string. Rows are clicked as views, and the main looper is then run so
 * that posted work, such as fragment commits, completes. The tests check which fragment fills
 * container_body, the title text, and which activity was started next. The back-press tests cover
 * closing the drawer and the rule that exit needs two presses within a time window, with time
 * advanced through the looper's clock.
 */
package com.altador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.altador.advertiser.AdvertiserFragment;
import com.altador.faq.FAQFragment;
import com.altador.notification.NotificationFragment;
import com.altador.offer.DailyOfferActivity;
import com.altador.offerwall.BumperOfferActivity;
import com.altador.profile.ProfileActivity;
import com.altador.redeem.RedeemFragment;
import com.altador.support.SupportActivity;
import com.altador.task.TaskActivity;
import com.altador.terms.PrivacyFragment;
import com.altador.terms.TermsFragment;
import com.altador.wallet.WalletFragment;
import com.altador.week_offer.CompletedTaskActivity;
import com.altador.week_offer.CurrentTaskActivity;
import com.altador.week_offer.NewTaskFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's navigation drawer: each row opens its section; back closes the drawer or exits. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Returns whichever fragment currently occupies the body container.
     */
    private static Fragment body(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static DrawerLayout openDrawer() {
        DrawerLayout drawer = FragmentDrawer.mDrawerLayout;
        // Passing false skips the animation, so the drawer is open at once and the assertion can
        // follow immediately.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        return drawer;
    }

    private static void click(MainActivity main, int id) {
        // performClick returns true only if a click listener ran, so this also checks that the row
        // is wired up.
        assertTrue(main.findViewById(id).performClick());
        // Fragment transactions commit asynchronously, so the looper must run before the body is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fragmentRowsReplaceTheBodyAndSetTheTitle() throws Exception {
        MainActivity main = Harness.start("350000000000301");
        assertTrue(body(main) instanceof WalletFragment);

        // New sits in the Weekly Offer sub-menu, hidden until that row is tapped
        View subTask = main.findViewById(R.id.layoutSubTask);
        // The sub-menu starts hidden; the Weekly Offer row toggles it.
        assertEquals(View.GONE, subTask.getVisibility());
        click(main, R.id.layoutWeeklyOffer);
        assertEquals(View.VISIBLE, subTask.getVisibility());

        // Each row holds the view id, the expected fragment class, and the expected title.
        Object[][] rows = {
                {R.id.txtNew, NewTaskFragment.class, "New Task"},
                {R.id.layoutHelp, FAQFragment.class, "Help"},
                {R.id.layoutRedeem, RedeemFragment.class, "Redeem"},
                {R.id.layoutNotification, NotificationFragment.class, "Notification"},
                {R.id.layoutTerms, TermsFragment.class, "Terms"},
                {R.id.layoutPrivacy, PrivacyFragment.class, "Privacy Policy"},
                {R.id.layoutAdvertise, AdvertiserFragment.class, "Advertiser"},
                {R.id.layoutWallet, WalletFragment.class, "Wallet"},
        };
        for (Object[] row : rows) {
            // The drawer is opened before every click, so each row is used the way a user reaches
            // it.
            openDrawer();
            click(main, (Integer) row[0]);
            // The title serves as the failure message, so a failing assertion names the row.
            assertEquals((String) row[2], row[1], body(main).getClass());
            assertEquals(row[2], Harness.text(main, R.id.txtTitle));
            // getNextStartedActivity removes the intent it returns, so null here means this row
            // started nothing.
            assertNull(row[2] + " starts nothing", shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void activityRowsStartTheirActivities() throws Exception {
        MainActivity main = Harness.start("350000000000302");
        click(main, R.id.layoutWeeklyOffer);

        Object[][] rows = {
                {R.id.txtCurrent, CurrentTaskActivity.class},
                {R.id.txtComplete, CompletedTaskActivity.class},
                {R.id.layoutDailyOffer, DailyOfferActivity.class},
                {R.id.layoutOffersWall, TaskActivity.class},
                {R.id.layoutBumperOffer, BumperOfferActivity.class},
                {R.id.layoutProfile, ProfileActivity.class},
                {R.id.layoutContact, SupportActivity.class},
        };
        // performClick works without the drawer open, so these rows are clicked directly.
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            // Only the target class is compared, taken from the intent's component.
            assertEquals(((Class<?>) row[1]).getName(), Harness.next(main).getComponent().getClassName());
            // The wallet stays underneath
            assertTrue(body(main) instanceof WalletFragment);
            assertEquals("Wallet", Harness.text(main, R.id.txtTitle));
        }
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        MainActivity main = Harness.start("350000000000303");
        click(main, R.id.layoutRate);
        Intent intent = Harness.next(main);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link is built from the app's own package name.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName()), intent.getData());
        assertTrue(body(main) instanceof WalletFragment);
        // Back from the store page to the wallet: back still leads out of the app
        main.onBackPressed();
        // The wallet is still showing, so back gives the exit warning rather than closing a
        // section.
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheDrawerThenExitsFromTheWalletOnASecondPress() throws Exception {
        MainActivity main = Harness.start("350000000000304");

        DrawerLayout drawer = openDrawer();
        // With the drawer open, the first press only closes it.
        main.onBackPressed();
        // The close slides; Robolectric draws no frames, so run the slide's last step by hand
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
        // Closing the drawer does not count as the first of the two exit presses.
        assertNull(ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // After two seconds a press counts as a first press again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // This press comes 1500 ms after the last warning, inside the window, so the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
