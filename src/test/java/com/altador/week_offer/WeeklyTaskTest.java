/*
 * Covers weekly tasks against a server that is reset before each test. The flows are the New list
 * and its description screen, the install credit after a download, daily Open payments in Current
 * through completion, and lists for apps without a link or for replies that arrive after a screen
 * closes. at pins the server clock to a local date-time, so daily rules can be stepped one day at
 * a time. newTasks, describe and open navigate the Weekly offer menu and build each started
 * activity from the intent Harness.next returns. Refreshed lists are detected by waiting for the
 * grid's adapter to change.
 */
package com.altador.week_offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.altador.Harness;
import com.altador.MainActivity;
import com.altador.R;
import com.altador.stateprogressbar.StateProgressBar;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Weekly tasks: the new list, the install credit, a day's Open in Current, and Completed. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyTaskTest {

    @Before
    public void freshServer() {
        // Tests change server state such as points, installs and links, so the server is reset to
        // its seed before each test.
        Harness.server().reset();
    }

    private static void at(String dateTime) {
        ZoneId zone = ZoneId.systemDefault();
        // The system zone is used both to turn the local time into an instant and as the clock's
        // zone, so the server reads back the same local date and time on any host.
        Harness.server().state.clock = Clock.fixed(LocalDateTime.parse(dateTime).atZone(zone).toInstant(), zone);
    }

    /** Opens Weekly offer -> New and waits for its list. */
    private static NewTaskFragment newTasks(MainActivity main) throws Exception {
        main.findViewById(R.id.layoutWeeklyOffer).performClick();
        main.findViewById(R.id.txtNew).performClick();
        Harness.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof NewTaskFragment);
        NewTaskFragment fragment = (NewTaskFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // The adapter is set only once the list arrives, so it is awaited before any row is read.
        Harness.waitFor(() -> grid(fragment.getView()).getAdapter() != null);
        return fragment;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static GridView grid(View root) {
        return root.findViewById(R.id.gridView);
    }

    /** Taps the row's button and opens the description screen it starts. */
    private static NewTaskDescriptionActivity describe(MainActivity main, NewTaskFragment fragment, int i) {
        Device.row(grid(fragment.getView()), i).findViewById(R.id.txtInstall).performClick();
        // Harness.next supplies the intent the tap started; building an activity from it runs the
        // description screen.
        return Robolectric.buildActivity(NewTaskDescriptionActivity.class, Harness.next(main)).setup().get();
    }

    /** Opens a screen from the Weekly offer sub-menu and waits for its list. */
    private static <T extends android.app.Activity> T open(MainActivity main, int row, Class<T> screen) throws Exception {
        main.findViewById(row).performClick();
        T activity = Robolectric.buildActivity(screen, Harness.next(main)).setup().get();
        // Waits until the latest dialog is closed, which is taken as the point when the screen's
        // list is present.
        Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** The days a current task's step bar shows as done (Start is step 0). */
    private static int daysShown(View row) {
        // Reads the step view's private steps list and counts steps whose state field is 1.
        List<?> steps = ReflectionHelpers.getField(row.findViewById(R.id.stepView), "steps");
        int done = 0;
        for (Object step : steps) {
            if ((int) ReflectionHelpers.getField(step, "state") == 1) done++;
        }
        // Subtracting one drops the Start step, so Start alone gives 0 and Start plus three days
        // gives 3.
        return done - 1;
    }

    @Test
    public void newTasksListTheSeedAppsAndDescribeOne() throws Exception {
        NewTaskFragment fragment = newTasks(Harness.start("350000000000801"));
        GridView grid = grid(fragment.getView());
        // A fresh device sees four new apps in the seed.
        assertEquals(4, grid.getAdapter().getCount());
        View row = Device.row(grid, 1);
        assertEquals("Daily Sudoku", text(row, R.id.txtTitle));
        assertEquals("90\nCoins", text(row, R.id.txtAmount));
        assertEquals("Earn 90 Points", text(row, R.id.txtInstall));

        NewTaskDescriptionActivity description = describe((MainActivity) fragment.getActivity(), fragment, 1);
        assertEquals("Daily Sudoku", Harness.text(description, R.id.txtTitle));
        String points = Harness.text(description, R.id.txtPoint);
        assertTrue(points, points.startsWith("Point : 30 (On first time installation)\nPoint : 5 (Day-1)"));
        assertTrue(points, points.endsWith("Point : 10 (Day-6)\nPoint : 15 (Day-7)"));
        StateProgressBar bar = description.findViewById(R.id.stateProgressBar);
        // The step bar has seven states, and the first one is current.
        assertEquals(7, (int) ReflectionHelpers.getField(bar, "maxState"));
        assertEquals(1, (int) ReflectionHelpers.getField(bar, "currentState"));

        description.findViewById(R.id.txtInstall).performClick();
        Intent store = shadowOf(description).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The install button opens the store page for the app's package through a market URI.
        assertEquals("market://details?id=com.example.dailysudoku", store.getDataString());
    }

    @Test
    public void installAfterDownloadPaysOnceAndMovesTheAppToCurrent() throws Exception {
        MainActivity main = Harness.start("350000000000802");
        // Points are read from the server's own user object, so the credit is checked where it is
        // stored.
        State.User user = Harness.server().state.user(com.altador.Utils.userId);
        NewTaskFragment fragment = newTasks(main);
        // The download tap comes before the install; once the install broadcast is handled,
        // NewAppInstall is expected to be false.
        describe(main, fragment, 0).findViewById(R.id.txtInstall).performClick();

        Device.install("com.example.wordquest");
        Harness.waitFor(() -> user.points == 20);
        assertFalse(NewTaskDescriptionActivity.NewAppInstall);
        // Installed again (an update, a reinstall): nothing more is reported
        Device.install("com.example.wordquest");
        // A repeat install gives no event to wait for, so the test sleeps and drains the main
        // looper before checking that points stayed at 20.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, user.points);

        main.findViewById(R.id.layoutWallet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnRefresh).performClick();
        // The wallet shows the new balance only after its refresh button is tapped, so the text is
        // awaited.
        Harness.waitFor(() -> Harness.text(main, R.id.txtMyPoints).equals("20"));

        fragment = newTasks(main);
        Device.refresh(fragment.getView());
        ListAdapter old = grid(fragment.getView()).getAdapter();
        GridView grid = grid(fragment.getView());
        // A new adapter instance marks the refreshed list; the installed app has left New, leaving
        // three apps with Daily Sudoku first.
        Harness.waitFor(() -> grid.getAdapter() != old);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Daily Sudoku", ((NewTaskItem.Content) grid.getAdapter().getItem(0)).name);

        CurrentTaskActivity current = open(main, R.id.txtCurrent, CurrentTaskActivity.class);
        GridView list = grid(current.getWindow().getDecorView());
        assertEquals(1, list.getAdapter().getCount());
        View row = Device.row(list, 0);
        assertEquals("Word Quest", text(row, R.id.txtTitle));
        // An app that has just moved to Current shows no completed day yet.
        assertEquals(0, daysShown(row));
    }

    @Test
    public void openPaysEachDayOnceUntilTheTaskIsCompleted() throws Exception {
        // The clock is set before start so the server begins on the first day the test checks.
        at("2024-03-04T10:00");
        MainActivity main = Harness.start("860000000001003");
        State st = Harness.server().state;
        State.User user = st.user("1003");
        Device.install("com.example.wordquest");
        main.findViewById(R.id.layoutWeeklyOffer).performClick();
        CurrentTaskActivity current = open(main, R.id.txtCurrent, CurrentTaskActivity.class);
        GridView grid = grid(current.getWindow().getDecorView());
        // User 1003's seed has this task in Current with three days already done.
        assertEquals(3, daysShown(Device.row(grid, 0)));

        int points = user.points;
        // Days 4 to 7 are each opened once; every open pays 5 points, and day 7 also completes the
        // task.
        for (int day = 4; day <= 7; day++) {
            at("2024-03-0" + day + "T10:00");
            Device.row(grid, 0).findViewById(R.id.txtOpenApp).performClick();
            assertEquals("com.example.wordquest", Harness.next(current).getComponent().getPackageName());
            String paid = "Day " + day + " completed. 5 points added." + (day == 7 ? " Task completed!" : "");
            Harness.waitFor(() -> paid.equals(ShadowToast.getTextOfLatestToast()));
            points += 5;
            assertEquals(points, user.points);
            // After each payment, the screen's balance must match the server's total for the user.
            assertEquals(String.valueOf(st.total(user)), Harness.text(current, R.id.txtBalance));
            // On day 7 the task is finished, so the refresh and same-day refusal checks are
            // skipped.
            if (day == 7) break;

            ListAdapter old = grid.getAdapter();
            Device.refresh(current.getWindow().getDecorView());
            Harness.waitFor(() -> grid.getAdapter() != old);
            // After the refresh, the step bar shows the day that was just paid.
            assertEquals(day, daysShown(Device.row(grid, 0)));

            // A second Open the same day is refused and pays nothing
            Device.row(grid, 0).findViewById(R.id.txtOpenApp).performClick();
            Harness.waitFor(() -> "You have already opened this application today. Come back tomorrow."
                    .equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(points, user.points);
        }

        ListAdapter old = grid.getAdapter();
        Device.refresh(current.getWindow().getDecorView());
        Harness.waitFor(() -> grid.getAdapter() != old);
        // A completed task leaves Current, so the list is empty.
        assertEquals(0, grid.getAdapter().getCount());

        CompletedTaskActivity completed = open(main, R.id.txtComplete, CompletedTaskActivity.class);
        GridView done = grid(completed.getWindow().getDecorView());
        // Completed holds the seeded Daily Sudoku task plus Word Quest, and Word Quest is listed
        // first.
        assertEquals(2, done.getAdapter().getCount());
        assertEquals("55 Points Earned!!!", text(Device.row(done, 0), R.id.txtMessage));
        assertEquals("Word Quest", text(Device.row(done, 0), R.id.txtTitle));
    }

    @Test
    public void tasksWithoutALinkAreListedAndALateListStaysOffAClosedScreen() throws Exception {
        MainActivity main = Harness.start("860000000001003");
        // Apps 32 and 33 lose their link, and both the New and Completed lists must still show
        // their tasks.
        State.find(Harness.server().state.apps, "32", "").remove("link");
        State.find(Harness.server().state.apps, "33", "").remove("link");
        assertEquals("Recipe Box", text(Device.row(grid(newTasks(main).getView()), 0), R.id.txtTitle));
        CompletedTaskActivity completed = open(main, R.id.txtComplete, CompletedTaskActivity.class);
        assertEquals("Daily Sudoku", text(Device.row(grid(completed.getWindow().getDecorView()), 0), R.id.txtTitle));

        // Closed before its list comes: the list is not put on the closed screen
        main.findViewById(R.id.txtComplete).performClick();
        ActivityController<CompletedTaskActivity> closed = Robolectric.buildActivity(CompletedTaskActivity.class, Harness.next(main));
        // Runs the full lifecycle from setup to destroy inside Harness.holdReplies, so the screen
        // is destroyed before its list arrives.
        Harness.holdReplies(() -> closed.setup().pause().stop().destroy());
        // A null adapter shows that the late list was not bound to the destroyed screen's grid.
        assertNull(grid(closed.get().getWindow().getDecorView()).getAdapter());
    }
}
