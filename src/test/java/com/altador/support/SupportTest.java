/*
 * Checks Contact Admin end to end. The title spinner mirrors the server's support_titles, and a
 * submitted question becomes a pending ticket on the server and in the history list. A solved
 * ticket shows its answer both in its row and in SupportAnswerActivity. open waits for both the
 * titles and the history before a test reads the screen; user 1004 starts with no tickets and user
 * 1003 with one solved ticket.
 */
package com.altador.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altador.Harness;
import com.altador.MainActivity;
import com.altador.R;

import backend.State;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /** Signs in on this device, opens Contact Admin from the drawer and waits for titles and history. */
    private static SupportActivity open(String imei) throws Exception {
        MainActivity main = Harness.start(imei);
        main.findViewById(R.id.layoutContact).performClick();
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, Harness.next(main)).setup().get();
        // The history counts as loaded when it has an adapter or, when empty, when the no-items
        // layout is shown.
        Harness.waitFor(() -> ((Spinner) support.findViewById(R.id.spinnerTitle)).getAdapter() != null
                && (history(support).getAdapter() != null
                || support.findViewById(R.id.layoutNoItemFound).getVisibility() == View.VISIBLE));
        return support;
    }

    private static ListView history(SupportActivity support) {
        return support.findViewById(R.id.listView);
    }

    /** The message of a shown Utils.showDialog dialog (later progress dialogs may stand above it), or null. */
    private static String message() {
        // Returns the first showing dialog that has a txtMessage view; any dialog without that
        // view is skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.txtMessage);
            if (dialog.isShowing() && message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    /** A row's text with each run of spaces as one. */
    private static String text(View root, int id) {
        // Collapsing whitespace lets the checks compare whole phrases such as "Your query is
        // Pending" whatever spacing the row uses.
        return ((TextView) root.findViewById(id)).getText().toString().replaceAll("\\s+", " ");
    }

    /** Taps the ticket's row and opens the SupportAnswerActivity it started. */
    private static SupportAnswerActivity openTicket(SupportActivity support, int position) {
        ListView list = history(support);
        // The view from getView carries the click listener itself, so clicking it starts the
        // answer screen without going through the ListView.
        list.getAdapter().getView(position, null, list).performClick();
        return Robolectric.buildActivity(SupportAnswerActivity.class, Harness.next(support)).setup().get();
    }

    @Test
    public void aQuestionBecomesAPendingTicketInTheHistory() throws Exception {
        SupportActivity support = open("860000000001004");
        // Counted before the submit, so it can be compared after the request and the reload.
        long threads = Harness.volleyThreads();
        Spinner spinner = support.findViewById(R.id.spinnerTitle);
        List<JsonObject> titles = Harness.server().state.support_titles;
        // The spinner items are the title names, in the server's order.
        assertEquals(titles.size(), spinner.getAdapter().getCount());
        for (int i = 0; i < titles.size(); i++) {
            assertEquals(State.str(titles.get(i), "name"), spinner.getAdapter().getItem(i));
        }
        assertEquals(View.VISIBLE, support.findViewById(R.id.layoutNoItemFound).getVisibility());

        // Index 1 is chosen, so the stored ticket's title must be the second name.
        spinner.setSelection(1);
        ((EditText) support.findViewById(R.id.etQuestion)).setText("Day 2 of Word Quest was not paid.");
        support.findViewById(R.id.txtSubmit).performClick();
        // Waits for both the success dialog and the reloaded history with its one row.
        Harness.waitFor(() -> message() != null
                && history(support).getAdapter() != null && history(support).getAdapter().getCount() == 1);

        List<State.Ticket> tickets = Harness.server().state.user("1004").tickets;
        assertEquals(1, tickets.size());
        State.Ticket ticket = tickets.get(0);
        assertEquals(State.str(titles.get(1), "name"), ticket.title);
        assertEquals("Day 2 of Word Quest was not paid.", ticket.question);
        // The dialog names the ticket number the server assigned.
        assertTrue(message().contains(ticket.ticket_no));
        assertEquals("", Harness.text(support, R.id.etQuestion));

        ListView list = history(support);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Your query is Pending", text(row, R.id.txtStatus));
        assertEquals("Question Day 2 of Word Quest was not paid.", text(row, R.id.txtQuestion));
        // A pending ticket has no answer, so its answer line is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.txtAnswer).getVisibility());

        SupportAnswerActivity answer = openTicket(support, 0);
        assertEquals("Ticket No: " + ticket.ticket_no, Harness.text(answer, R.id.txtTicketNo));
        assertEquals("Status: Pending", Harness.text(answer, R.id.txtStatus));
        assertEquals("Day 2 of Word Quest was not paid.", Harness.text(answer, R.id.txtQuestion));
        assertEquals("Question Date: " + ticket.question_date, Harness.text(answer, R.id.txtQuestionDate));
        // Nothing follows the label while the ticket is unanswered.
        assertEquals("Answer Date: ", Harness.text(answer, R.id.txtAnswerDate));
        // The request and the history reload after it ran on the request threads already there
        assertEquals(threads, Harness.volleyThreads());
    }

    @Test
    public void anEmptyQuestionIsRefusedAndASolvedTicketShowsItsAnswer() throws Exception {
        SupportActivity support = open("860000000001003");
        List<State.Ticket> tickets = Harness.server().state.user("1003").tickets;
        // The dialogs shown before the tap give the baseline the next check compares against.
        int dialogs = ShadowDialog.getShownDialogs().size();
        support.findViewById(R.id.txtSubmit).performClick();
        Harness.waitFor(() -> true);
        assertEquals("Please Enter the Question.", ShadowToast.getTextOfLatestToast());
        // Every request shows a progress dialog: none was sent.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The solved ticket stays the only one.
        assertEquals(1, tickets.size());

        State.Ticket ticket = tickets.get(0);
        ListView list = history(support);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Your query is Solved", text(row, R.id.txtStatus));
        assertEquals("Answer " + ticket.answer, text(row, R.id.txtAnswer));
        // The answer line is shown for a solved ticket, unlike the pending case.
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtAnswer).getVisibility());
        assertTrue(text(row, R.id.txtDate).endsWith("Solve Date " + ticket.answer_date));

        SupportAnswerActivity answer = openTicket(support, 0);
        assertEquals("Status: Solved", Harness.text(answer, R.id.txtStatus));
        assertEquals(ticket.answer, Harness.text(answer, R.id.txtAnswer));
        assertEquals("Answer Date: " + ticket.answer_date, Harness.text(answer, R.id.txtAnswerDate));
    }
}
