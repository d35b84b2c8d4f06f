/*
 * Checks the stub server's referral computations: State.levels and team, referralPoint,
 * AccountApi's earning info and team_status, and that EarnApi.wallet agrees with them. Each test
 * resets the shared server. The assertions rely on the seeded tree under user 1001, with ten
 * members over five levels. Individual users' points or status are changed to move the totals.
 */
package backend;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The stub server's referral rules: levels relative to the user and cut at 5, per-level shares, team status. */
public class ReferralRulesTest {

    private static final Map<String, String> NO_FORM = Collections.emptyMap();

    private StubServer s;
    private State st;

    @Before
    public void load() {
        s = StubServer.get();
        s.reset();
        st = s.state;
    }

    @Test
    public void referralPointsTakeFiveLevelsCountedFromTheUser() {
        State.User asha = st.user("1001");
        // Rohan is six levels below 1001, so his 100000 points leave 1001's total of 71 unchanged.
        st.user("2051").points = 100000;        // Rohan: level 6 under 1001, level 4 under Sunil (2011)
        int[] sizes = new int[5];
        List<List<State.User>> levels = st.levels(asha, 5);
        for (int k = 0; k < levels.size(); k++) sizes[k] = levels.get(k).size();
        // 3 + 3 + 1 + 1 + 1 = 10, the same members team returns.
        assertEquals("[3, 3, 1, 1, 1]", Arrays.toString(sizes));
        assertEquals(10, st.team(asha).size());
        assertEquals(71, st.referralPoint(asha));
        // Under Sunil: 10% + 5% + 3% of 100 each, then 2% of Rohan's 100000.
        assertEquals(10 + 5 + 3 + 2000, st.referralPoint(st.user("2011")));
    }

    @Test
    public void earningLevelsAddUpToTheWalletReferralPoints() {
        st.user("2001").points = 305;           // level 1: 10% of 455 = 45.5
        st.user("2021").points = 150;           // level 3: 3% of 150 = 4.5
        State.User asha = st.user("1001");
        JsonObject earning = new AccountApi(s).getReferralEarningInfo(asha, NO_FORM);
        int sum = 0;
        // The five level figures are summed so the wallet can be compared against them.
        for (int k = 1; k <= 5; k++) sum += Integer.parseInt(earning.get("level" + k + "_points").getAsString());
        // 45.5 becomes "45" and 4.5 becomes "4", so level points are truncated.
        assertEquals("45", earning.get("level1_points").getAsString());
        assertEquals("4", earning.get("level3_points").getAsString());
        JsonObject wallet = new EarnApi(s).wallet(asha, NO_FORM);
        assertEquals(String.valueOf(sum), wallet.get("referral_point").getAsString());
        // The total is 1001's own 400 points plus the referral sum.
        assertEquals(String.valueOf(400 + sum), wallet.get("total_point").getAsString());
    }

    @Test
    public void teamStatusCountsBlockedMembersAtEveryDepth() {
        AccountApi api = new AccountApi(s);
        // Active share, blocked share, then the counts: 8 of 10 members active gives 80 and 20.
        assertEquals("80 20 {\"activeUsers\":\"8\",\"blockUsers\":\"2\",\"totalUserCount\":\"10\"}",
                status(api.team_status(st.user("1001"), NO_FORM)));
        // Ravi's team: six members, Divya (level 1) blocked; Meena, blocked above him, is not in it.
        assertEquals("83 16 {\"activeUsers\":\"5\",\"blockUsers\":\"1\",\"totalUserCount\":\"6\"}",
                status(api.team_status(st.user("2001"), NO_FORM)));
        st.user("2041").status = "block";       // Neha, level 5 under 1001
        // A block at level 5 still counts, moving the shares to 70 and 30.
        assertEquals("70 30 {\"activeUsers\":\"7\",\"blockUsers\":\"3\",\"totalUserCount\":\"10\"}",
                status(api.team_status(st.user("1001"), NO_FORM)));
        // A user with no team gets zeros rather than a division by zero.
        assertEquals("0 0 {\"activeUsers\":\"0\",\"blockUsers\":\"0\",\"totalUserCount\":\"0\"}",
                status(api.team_status(st.user("1004"), NO_FORM)));
    }

    /**
     * Joins the two percentages and the raw content JSON into a single comparable string.
     */
    private static String status(JsonObject r) {
        return r.get("active_percentage").getAsString() + " " + r.get("block_percentage").getAsString() + " " + r.get("content");
    }
}
