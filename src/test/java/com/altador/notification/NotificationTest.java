/*
 * Opens Notification from the drawer and checks the list against the stub's notifications, with
 * the empty-list panel hidden. It also checks the header balance, which must come from a new
 * server read that starts no new Volley thread.
 */
package com.altador.notification;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altador.Harness;
import com.altador.MainActivity;
import com.altador.R;

import backend.State;

import java.util.List;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void listsTheSeedsNotificationsWithTheServersBalance() throws Exception {
        MainActivity main = Harness.start("860000000001001");
        // The seeded balance has to show first, so that the later figure can only come from a
        // fresh read.
        Harness.waitFor(() -> Harness.text(main, R.id.txtTotalUser).equals("471"));
        // Raising this user's points on the server to 500 moves the header from 471 to 571 once
        // the notification screen reads the balance again.
        Harness.server().state.user("1001").points = 500;
        long threads = Harness.volleyThreads();

        main.findViewById(R.id.layoutNotification).performClick();
        Harness.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
            return f instanceof NotificationFragment && f.getView() != null
                    && ((ListView) f.getView().findViewById(R.id.listView)).getAdapter() != null;
        });
        View root = main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView();
        ListView list = root.findViewById(R.id.listView);
        List<JsonObject> seed = Harness.server().state.notifications;
        assertEquals(seed.size(), list.getAdapter().getCount());
        for (int i = 0; i < seed.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(State.str(seed.get(i), "notification"),
                    ((TextView) row.findViewById(R.id.txtNotification)).getText().toString());
        }
        assertEquals(View.GONE, root.findViewById(R.id.layoutNoItemFound).getVisibility());
        assertEquals("Notification", Harness.text(main, R.id.txtTitle));
        assertEquals("571", Harness.text(main, R.id.txtTotalUser));
        // The count matches the one taken before the tap, so the notification requests ran on
        // request threads that were already running.
        assertEquals(threads, Harness.volleyThreads());
    }
}
