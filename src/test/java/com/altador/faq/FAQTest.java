/*
 * Opens Help from the drawer and checks that its list holds one row per FAQ entry in the stub, in
 * the same order, each showing its title and answer.
 */
package com.altador.faq;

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
public class FAQTest {

    @Test
    public void helpListsEachFaqTitleWithItsAnswer() throws Exception {
        MainActivity main = Harness.start("860000000001004");
        main.findViewById(R.id.layoutHelp).performClick();
        // The list's adapter is set only once the FAQ reply has arrived, so waiting for it makes
        // the row count read below final.
        Harness.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
            return f instanceof FAQFragment && f.getView() != null
                    && ((ListView) f.getView().findViewById(R.id.listView)).getAdapter() != null;
        });
        assertEquals("Help", Harness.text(main, R.id.txtTitle));
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView().findViewById(R.id.listView);
        List<JsonObject> seed = Harness.server().state.faq;
        assertEquals(seed.size(), list.getAdapter().getCount());
        for (int i = 0; i < seed.size(); i++) {
            // Asking the adapter for a row with no view to recycle builds a fresh one, whose two
            // platform text fields hold the title and the answer.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(State.str(seed.get(i), "title"), ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
            assertEquals(State.str(seed.get(i), "answer"), ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        }
    }
}
