/*
 * Checks the stub server's payout rules through EarnApi: paytm_request transfers of self or
 * referral points, bank_withdrawal requests, and the balances that getPaytmCharges and
 * getRedeemData report. Before each test the shared server is reset. The paytm helper sends
 * nonsense amount and charge fields and then reads back the stored Payout row, so each assertion
 * shows only what the server computed. Some tests change st.payout mid-test to switch to a flat
 * charge or to lower the bank minimum.
 */
package backend;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The stub server's payout rules: amounts and charges recomputed from the settings, limits, payable points. */
public class PayoutRulesTest {

    private State st;
    private EarnApi api;

    @Before
    public void load() {
        StubServer s = StubServer.get();
        s.reset();
        st = s.state;
        api = new EarnApi(s);
    }

    private static Map<String, String> form(String... kv) {
        Map<String, String> f = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        return f;
    }

    /** A transfer whose client figures are garbage: the server uses only point, type and account. */
    private String paytm(String user, String type, String points) {
        // The amount is "NaN" and charge_amount is "999", so a passing assertion proves the server
        // ignored both.
        JsonObject r = api.paytm_request(st.user(user), form("type", type, "point", points, "amount", "NaN",
                "charge_amount", "999", "account_id", st.user(user).mobile_no));
        // A refused request returns its message, so one helper covers both successes and refusals.
        if (!r.get("status").getAsString().equals("success")) return r.get("message").getAsString();
        // The newest row is at the end of the list, so it is the one this request added.
        State.Payout row = st.user(user).payouts.get(st.user(user).payouts.size() - 1);
        return row.amount + " " + row.charge_amount + " " + row.final_amount + " " + row.active_percentage;
    }

    private String bank(String user, String amount) {
        JsonObject r = api.bank_withdrawal(st.user(user), form("beneficiary_name", "A", "account_number", "1",
                "ifsc_code", "I", "bank_name", "B", "amount", amount));
        return r.get("status").getAsString() + ": " + r.get("message").getAsString();
    }

    /**
     * Traced: 500 points are 50, the 2% charge is 1, leaving an amount and final amount of 49.
     * Referral: 60 points are 6, the charge is 0.12, the amount is 5.88, and 80% of that, 4.704,
     * is stored as 4.7.
     */
    @Test
    public void transferAmountsAndChargesAreRecomputed() {
        // 500 points = 50; 2% charge.
        assertEquals("49 1 49 100", paytm("1003", "self", "500"));
        // Referral points are paid by the active share of the team: 8 of 10 members of 1001.
        assertEquals("5.88 0.12 4.7 80", paytm("1001", "referral", "60"));
        // A flat charge.
        st.payout.addProperty("charge_type", "flat");
        // With the flat charge of 10, the same 500 points, worth 50, leave 40.
        st.payout.addProperty("charge", "10");
        assertEquals("40 10 40 100", paytm("1003", "self", "500"));
        // User 1004's 100 points are worth 10, all taken by the flat charge of 10, so the request
        // is refused.
        assertEquals("This amount does not cover the transaction charges.", paytm("1004", "self", "100"));
    }

    @Test
    public void transferLimitsAndPoolsAreChecked() {
        // 1003: 2500 points less 300 approved and 1000 by bank (the rejected 200 is back): 1200 of its own.
        assertEquals("1200", api.getPaytmCharges(st.user("1003"), Collections.emptyMap()).get("self_coin").getAsString());
        // Self transfers must be 100 to 5000 points and referral transfers 50 to 5000; 99 and 49
        // are each just below the limit.
        assertEquals("You can transfer 100 to 5000 self points at a time.", paytm("1003", "self", "99"));
        assertEquals("You can transfer 50 to 5000 referral points at a time.", paytm("1001", "referral", "49"));
        assertEquals("You have only 1200 points available.", paytm("1003", "self", "1201"));
        // 1001 has 71 referral points, the same figure ReferralRulesTest derives from its team.
        assertEquals("You have only 71 points available.", paytm("1001", "referral", "72"));
        // Exponent notation is refused rather than read as 1000.
        assertEquals("Please enter valid points.", paytm("1003", "self", "1e3"));
        st.user("1003").mobile_no = "900000100";
        // The account number now has nine digits, so the request fails the ten-digit check.
        assertEquals("Please enter a valid 10 digit mobile number.", paytm("1003", "self", "100"));
        // Refused requests add no rows: 1003 keeps the three seeded payouts and 1001 still has
        // none.
        assertEquals(3, st.user("1003").payouts.size());
        assertEquals(0, st.user("1001").payouts.size());
    }

    @Test
    public void bankWithdrawalNeedsTheMinimumAndPayablePoints() {
        assertEquals("fail: The minimum bank withdrawal is 100 INR.", bank("1003", "99.9"));
        // At 10 points per unit, 120.1 needs 1201 points, one more than the 1200 available.
        assertEquals("fail: This amount needs 1201 points; you have 1200 points available.", bank("1003", "120.1"));
        // A thousands separator makes the amount invalid.
        assertEquals("fail: Please enter a valid amount.", bank("1003", "1,000"));
        assertEquals(3, st.user("1003").payouts.size());
        // 120 uses all 1200 points, so the payable amount drops to 0.
        assertEquals("success", bank("1003", "120").split(":")[0]);
        assertEquals("0", api.getRedeemData(st.user("1003"), Collections.emptyMap()).get("payable_amount").getAsString());

        // 1001: 400 own + 71 referral points payable; a bank request takes its excess from referral points.
        st.payout.addProperty("min_bank_amount", "40");
        // 471 payable points are worth 47.1.
        assertEquals("47.1", api.getRedeemData(st.user("1001"), Collections.emptyMap()).get("payable_amount").getAsString());
        assertEquals("fail: This amount needs 472 points; you have 471 points available.", bank("1001", "47.2"));
        // 45 takes 450 points: all 400 own points, then 50 of the 71 referral points, leaving 0
        // and 21.
        assertEquals("success", bank("1001", "45").split(":")[0]);
        JsonObject charges = api.getPaytmCharges(st.user("1001"), Collections.emptyMap());
        assertEquals("0 21", charges.get("self_coin").getAsString() + " " + charges.get("referral_coin").getAsString());
    }
}
