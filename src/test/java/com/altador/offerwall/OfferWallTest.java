/*
 * Marks one offer's app as installed, opens the Offers Wall from the drawer and checks its three
 * offers. The installed offer refuses with a dialog, and another offer opens its store page.
 * Installing that app credits its 50 points once, and a second install adds nothing.
 */
package com.altador.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.altador.Harness;
import com.altador.MainActivity;
import com.altador.R;
import com.altador.Utils;
import com.altador.task.TaskActivity;
import com.altador.week_offer.Device;

import java.util.Arrays;

import backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer's Offers Wall: the offers with their amounts, a link per offer, and the install credit. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anOfferInstalledFromItsLinkPaysItsAmountOnce() throws Exception {
        // News Brief is on the device already
        Device.install("com.example.newsbrief");
        MainActivity main = Harness.start("350000000000811");
        State.User user = Harness.server().state.user(Utils.userId);

        main.findViewById(R.id.layoutOffersWall).performClick();
        TaskActivity wall = Robolectric.buildActivity(TaskActivity.class, Harness.next(main)).setup().get();
        assertEquals("Offers Wall", Harness.text(wall, R.id.txtName));
        GridView grid = wall.findViewById(R.id.gridView);
        // The grid's adapter appears only once the offers reply is in, and the stub serves three
        // offers.
        Harness.waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        assertNull(Harness.dialogMessage());
        assertEquals(View.GONE, wall.findViewById(R.id.layoutNoItemFound).getVisibility());

        // Row 1 is the News Brief offer, the app marked installed above, which is why its button
        // reads Installed.
        View puzzle = Device.row(grid, 0), news = Device.row(grid, 1);
        assertEquals("Puzzle Park", text(puzzle, R.id.txtTitle));
        assertEquals("50\nPoints", text(puzzle, R.id.txtAmount));
        assertEquals("Earn 50 Points", text(puzzle, R.id.txtInstall));
        assertEquals("Installed", text(news, R.id.txtInstall));
        news.findViewById(R.id.txtInstall).performClick();
        assertEquals("This Application already installed. Please try some other Application", Harness.dialogMessage());
        // The refusal starts nothing, so no store page opens for an app that is already installed.
        assertNull(shadowOf(wall).getNextStartedActivity());

        puzzle.findViewById(R.id.txtInstall).performClick();
        Intent store = Harness.next(wall);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.puzzlepark", store.getDataString());

        Device.install("com.example.puzzlepark");
        // The install is noticed without any further tap: the stub credits the offer's 50 points
        // and records the offer's id in the user's list.
        Harness.waitFor(() -> user.points == 50);
        assertEquals(Arrays.asList("12"), user.offers);
        // NewAppInstall is back to false once the credit has gone through.
        assertFalse(OfferWallFragment.NewAppInstall);
        Device.install("com.example.puzzlepark");
        // Installing again and letting pending work run must leave the points at 50, so the same
        // offer pays only once.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, user.points);
    }
}
