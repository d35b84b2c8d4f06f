/*
 * Fixes the stub's clock at 21:30 local time and visits the Daily Offer twice on the same day. The
 * first visit shows the open offer, and tapping it gives a loading toast and later a not-viewed
 * toast. The second visit shows the closed message with a countdown, and tapping it shows that
 * message in a dialog.
 */
package com.altador.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.altador.Harness;
import com.altador.MainActivity;
import com.altador.R;
import com.altador.timelyview.TimelyTimeView;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

import backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The drawer's Daily Offer: open on the first visit of a day, closed with a countdown to midnight after. */
@RunWith(RobolectricTestRunner.class)
public class DailyOfferTest {

    /**
     * Each visit taps the drawer item, builds the activity from the intent MainActivity started,
     * and waits for the button text, which is set only once the offer reply is in.
     */
    private static DailyOfferActivity visit(MainActivity main) throws Exception {
        main.findViewById(R.id.layoutDailyOffer).performClick();
        DailyOfferActivity offer = Robolectric.buildActivity(DailyOfferActivity.class, Harness.next(main)).setup().get();
        Harness.waitFor(() -> !Harness.text(offer, R.id.btnOffer).isEmpty());
        return offer;
    }

    @Test
    public void firstVisitOpensTheOfferAndALaterOneCountsDownToMidnight() throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        State st = Harness.server().state;
        st.clock = Clock.fixed(LocalDateTime.parse("2024-05-01T21:30:00").atZone(zone).toInstant(), zone);
        MainActivity main = Harness.start("350000000000821");

        DailyOfferActivity offer = visit(main);
        assertEquals("Open Offer", Harness.text(offer, R.id.btnOffer));
        assertEquals(State.str(st.daily_offer, "offer_message"), Harness.text(offer, R.id.txtOffer));
        assertEquals(View.GONE, offer.findViewById(R.id.txtTimer).getVisibility());
        offer.findViewById(R.id.btnOffer).performClick();
        assertEquals("Please wait offer is loading...", ShadowToast.getTextOfLatestToast());
        // The loading toast comes at once and the not-viewed toast only later, so this polls until
        // the latest toast changes.
        Harness.waitFor(() -> "You have not viewed your ad. You will not get paid".equals(ShadowToast.getTextOfLatestToast()));

        DailyOfferActivity later = visit(main);
        assertEquals("Offer Closed", Harness.text(later, R.id.btnOffer));
        String closed = State.str(st.daily_offer, "closed_message");
        assertEquals(closed, Harness.text(later, R.id.txtOffer));
        assertEquals(View.VISIBLE, later.findViewById(R.id.txtTimer).getVisibility());
        assertEquals("Offer Started In", Harness.text(later, R.id.txtTimerMessage));
        TimelyTimeView timer = later.findViewById(R.id.txtTimer);
        // The timer's six digits are read straight from its private field: two each for hours,
        // minutes and seconds.
        int[] d = ReflectionHelpers.getField(timer, "digits");
        // For example, digits 0,2,2,9,5,9 give 2*3600 + 29*60 + 59 = 8999 seconds, while 21:30 to
        // midnight is 9000.
        int shown = (d[0] * 10 + d[1]) * 3600 + (d[2] * 10 + d[3]) * 60 + d[4] * 10 + d[5];
        assertTrue(Arrays.toString(d), shown <= 9000 && shown >= 8999);   // 02:30:00 to midnight, less a tick's millisecond
        // No dialog is showing before the tap, so the closed message checked next can only come
        // from the tap itself.
        assertNull(Harness.dialogMessage());
        later.findViewById(R.id.btnOffer).performClick();
        assertEquals(closed, Harness.dialogMessage());
    }
}
