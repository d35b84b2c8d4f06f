/*
 * Checks the stub server's earning rules through EarnApi: installing a weekly task app, opening it
 * once per calendar day, offer-wall installs, and the daily offer. Before each test the shared
 * StubServer is reset and user 1004 is taken. The at helper pins the state's clock to a local
 * date-time so that midnight boundaries can be tested exactly. Replies are Gson objects with a
 * "status" of "success" or "fail".
 */
package backend;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The stub server's day rules and one-time credits for weekly tasks, offers and the daily offer. */
public class EarnRulesTest {

    private State st;
    private EarnApi api;
    private State.User u;

    @Before
    public void load() {
        StubServer s = StubServer.get();
        // Resetting gives every test the same starting data; the point totals asserted below
        // assume user 1004 starts at 120.
        s.reset();
        st = s.state;
        api = new EarnApi(s);
        u = st.user("1004");
    }

    private void at(String dateTime) {
        ZoneId zone = ZoneId.systemDefault();
        // The fixed clock uses the system zone, so the parsed local time is the time the server
        // reads from st.clock.
        st.clock = Clock.fixed(LocalDateTime.parse(dateTime).atZone(zone).toInstant(), zone);
    }

    private static Map<String, String> form(String... kv) {
        Map<String, String> f = new HashMap<>();
        // Arguments alternate key then value; an odd count throws ArrayIndexOutOfBoundsException
        // on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        return f;
    }

    private static String status(JsonObject r) {
        return r.get("status").getAsString();
    }

    private JsonObject openReply(String day) {
        return api.setOpenApplicationDays(u, form("app_id", "32", "package_name", "com.example.dailysudoku", "days", day));
    }

    private String open(String day) {
        return status(openReply(day));
    }

    @Test
    public void aTaskPaysInstallOnceThenOneDayPerCalendarDay() {
        at("2024-06-01T23:58");
        assertEquals("fail", open("1"));                       // not installed yet
        assertEquals("success", status(api.install_app(u, form("app_id", "32"))));
        // The same app given by package name is refused, so the install credit is paid only once.
        assertEquals("fail", status(api.install_app(u, form("package_name", "com.example.dailysudoku"))));
        // 120 starting points plus a 30-point install credit.
        assertEquals(120 + 30, u.points);
        assertEquals("success", open("1"));                    // the install day counts
        String onceADay = "You have already opened this application today. Come back tomorrow.";
        assertEquals(onceADay, openReply("2").get("message").getAsString());    // same day
        assertEquals(onceADay, openReply("1").get("message").getAsString());    // same day, the row's old day
        at("2024-06-02T00:01");
        // The next accepted day must be exactly one more than the last.
        assertEquals("fail", open("3"));                       // skips a day
        assertEquals("fail", open("1"));                       // repeats a day
        assertEquals("success", open("2"));
        for (int d = 3; d <= 7; d++) {
            // d = 3 runs at 2024-06-05, d = 7 at 2024-06-09, so every open is one calendar day
            // after the previous open.
            at("2024-06-0" + (d + 2) + "T12:00");             // a gap of days is allowed
            assertEquals("success", open(String.valueOf(d)));
        }
        at("2024-06-20T12:00");
        // Seven days complete the task, so day 8 is refused.
        assertEquals("fail", open("8"));
        // The seven opens added 60 on top of the 30 install credit; the completed row's
        // total_point of 90 counts both.
        assertEquals(120 + 90, u.points);
        // A finished task leaves the current list and appears in the completed one.
        assertEquals(0, api.getCurrentApplicationTask(u, form()).getAsJsonArray("content").size());
        JsonObject done = api.getCompletedApplicationTask(u, form()).getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("90", done.get("total_point").getAsString());
        assertEquals("7", done.get("days").getAsString());
    }

    @Test
    public void anOfferPaysOncePerUser() {
        assertEquals("success", status(api.offer_wall_install_app(u, form("app_id", "13"))));
        assertEquals("fail", status(api.offer_wall_install_app(u, form("package_name", "com.example.newsbrief"))));
        // An unknown app id pays nothing, so the total reflects one 40-point offer only.
        assertEquals("fail", status(api.offer_wall_install_app(u, form("app_id", "99"))));
        assertEquals(120 + 40, u.points);
        // Another user can still take the same offer.
        assertEquals("success", status(api.offer_wall_install_app(st.user("1001"), form("app_id", "13"))));
    }

    @Test
    public void theDailyOfferOpensOncePerCalendarDay() {
        at("2024-06-01T00:00");
        assertEquals("success", status(api.dailyOffer(u, form())));
        at("2024-06-01T23:15:30");
        JsonObject closed = api.dailyOffer(u, form());
        assertEquals("fail", status(closed));
        // From 23:15:30 to midnight is 44 minutes 30 seconds, reported as 0 and 45, so the partial
        // minute counts as a whole one.
        assertEquals("0 45", closed.get("hours").getAsString() + " " + closed.get("minutes").getAsString());
        at("2024-06-02T00:00");
        // Midnight starts a new calendar day, so the offer opens again.
        assertEquals("success", status(api.dailyOffer(u, form())));
    }
}
