// Stand-in for the app's backend: the stub server's earning and payout endpoints (wallet, weekly
// tasks, offer wall, daily offer, redeem, wallet-transfer and bank payouts).
// Each public method answers the endpoint of its name.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.State.num;
import static backend.State.str;
import static backend.StubServer.copy;
import static backend.StubServer.fail;
import static backend.StubServer.field;
import static backend.StubServer.json;
import static backend.StubServer.money;
import static backend.StubServer.reply;

public class EarnApi {
    private final StubServer s;

    EarnApi(StubServer s) {
        this.s = s;
    }

    public JsonObject wallet(State.User u, Map<String, String> f) {
        State st = s.state;
        int my = u.points, referral = st.referralPoint(u), total = my + referral, redeem = st.redeem(u);
        JsonObject p = st.payout;
        return reply("success", "total_point", total, "my_point", my, "referral_point", referral,
                "total_amount", st.amount(total), "redeem_point", redeem, "redeem_amount", st.amount(redeem),
                "payable_point", total - redeem, "payable_amount", st.amount(total - redeem),
                "note", str(p, "point") + " Points = " + str(p, "rate") + " " + str(p, "currency"));
    }

    // ---- weekly tasks ----

    private static int dayPoints(JsonObject app) {
        int sum = 0;
        for (int d = 1; d <= 7; d++) sum += (int) num(app, "day_" + d + "_point");
        return sum;
    }

    /** A weekly app as a list item: the seed's keys plus daily_point and total_point. */
    private static JsonObject taskItem(JsonObject app) {
        JsonObject item = app.deepCopy();
        item.addProperty("daily_point", String.valueOf(dayPoints(app) / 7));
        item.addProperty("total_point", String.valueOf((int) num(app, "install_point") + dayPoints(app)));
        return item;
    }

    public JsonObject getNewApplicationTask(State.User u, Map<String, String> f) {
        JsonArray list = new JsonArray();
        for (JsonObject app : s.state.apps) {
            if (!u.tasks.containsKey(str(app, "id"))) list.add(taskItem(app));
        }
        return reply("success", "content", list);
    }

    public JsonObject getCurrentApplicationTask(State.User u, Map<String, String> f) {
        return taskList(u, false);
    }

    public JsonObject getCompletedApplicationTask(State.User u, Map<String, String> f) {
        return taskList(u, true);
    }

    private JsonObject taskList(State.User u, boolean completed) {
        JsonArray list = new JsonArray();
        for (JsonObject app : s.state.apps) {
            State.Task t = u.tasks.get(str(app, "id"));
            if (t == null || (t.days == 7) != completed) continue;
            JsonObject item = taskItem(app);
            item.addProperty("days", String.valueOf(t.days));
            item.addProperty("date", t.date);
            list.add(item);
        }
        return reply("success", "content", list);
    }

    public JsonObject install_app(State.User u, Map<String, String> f) {
        JsonObject app = State.find(s.state.apps, field(f, "app_id"), field(f, "package_name"));
        if (app == null) return fail("Unknown application.");
        if (u.tasks.containsKey(str(app, "id"))) return fail("You have already installed " + str(app, "name") + ".");
        State.Task t = new State.Task();
        t.date = s.state.today();
        u.tasks.put(str(app, "id"), t);
        int points = (int) num(app, "install_point");
        u.points += points;
        return reply("success", "balance", s.state.total(u), "message", points + " points added for installing "
                + str(app, "name") + ". Open it every day for 7 days to earn more.");
    }

    public JsonObject setOpenApplicationDays(State.User u, Map<String, String> f) {
        State st = s.state;
        JsonObject app = State.find(st.apps, field(f, "app_id"), field(f, "package_name"));
        State.Task t = app == null ? null : u.tasks.get(str(app, "id"));
        if (t == null) return fail("Please install the application first.");
        if (t.days == 7) return fail("You have already completed this task.");
        if (st.today().equals(t.last_open)) return fail("You have already opened this application today. Come back tomorrow.");
        if (!field(f, "days").equals(String.valueOf(t.days + 1))) return fail("Day " + (t.days + 1) + " is the next day of this task.");
        t.days++;
        t.last_open = st.today();
        int points = (int) num(app, "day_" + t.days + "_point");
        u.points += points;
        return reply("success", "balance", st.total(u), "message", "Day " + t.days + " completed. " + points
                + " points added." + (t.days == 7 ? " Task completed!" : ""));
    }

    // ---- offer wall ----

    public JsonObject getOfferWallData(State.User u, Map<String, String> f) {
        JsonArray list = new JsonArray();
        for (JsonObject offer : s.state.offers) {
            if (!u.offers.contains(str(offer, "id"))) list.add(offer);
        }
        // The app toasts message; a toast of null text fails under Robolectric's host.
        return reply("success", "message", "", "content", list);
    }

    public JsonObject offer_wall_install_app(State.User u, Map<String, String> f) {
        JsonObject offer = State.find(s.state.offers, field(f, "app_id"), field(f, "package_name"));
        if (offer == null) return fail("Unknown offer.");
        if (u.offers.contains(str(offer, "id"))) return fail("You have already earned the points of " + str(offer, "name") + ".");
        u.offers.add(str(offer, "id"));
        u.points += (int) num(offer, "amount");
        return reply("success", "balance", s.state.total(u), "message", str(offer, "amount")
                + " points added for installing " + str(offer, "name") + ".");
    }

    // ---- daily offer ----

    public JsonObject dailyOffer(State.User u, Map<String, String> f) {
        State st = s.state;
        String photo = s.fileUrl(str(st.daily_offer, "photo"));
        if (!st.today().equals(u.daily_offer)) {
            u.daily_offer = st.today();
            return reply("success", "photo", photo, "offer_message", str(st.daily_offer, "offer_message"),
                    "full", st.settings.getAsJsonArray("full").get(0).getAsString());
        }
        LocalDateTime now = LocalDateTime.now(st.clock);
        // Rounded up, so the app's countdown never ends before the offer opens.
        long minutes = (Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).getSeconds() + 59) / 60;
        return reply("fail", "photo", photo, "offer_message", str(st.daily_offer, "closed_message"),
                "hours", minutes / 60, "minutes", minutes % 60);
    }

    // ---- redeem and payouts ----

    public JsonObject getRedeemData(State.User u, Map<String, String> f) {
        State st = s.state;
        int total = st.total(u);
        JsonObject r = reply("success", "balance", total, "payable_amount", st.amount(total - st.redeem(u)),
                "message", str(st.payout, "redeem_message"));
        return copy(r, st.payout, "min_paytm_amount", "min_bank_amount", "paytm_days", "bank_days");
    }

    public JsonObject getPaytmCharges(State.User u, Map<String, String> f) {
        int[] coins = s.state.coins(u);
        JsonObject r = reply("success", "balance", s.state.total(u), "self_coin", coins[0], "referral_coin", coins[1]);
        return copy(r, s.state.payout, "isSelfReferral", "name", "rate", "point", "charge", "charge_type", "currency",
                "minimum_point_self", "maximum_point_self", "minimum_point_referral", "maximum_point_referral");
    }

    public JsonObject paytm_notification(State.User u, Map<String, String> f) {
        return reply("success", "balance", s.state.total(u), "content", json(s.state.paytm_terms));
    }

    public JsonObject paytm_request(State.User u, Map<String, String> f) {
        State st = s.state;
        JsonObject p = st.payout;
        String type = field(f, "type").equals("self") ? "self" : "referral";
        int points;
        try {
            points = Integer.parseInt(field(f, "point"));
        } catch (NumberFormatException e) {
            return fail("Please enter valid points.");
        }
        int min = (int) num(p, "minimum_point_" + type), max = (int) num(p, "maximum_point_" + type);
        if (points < min || points > max) return fail("You can transfer " + min + " to " + max + " " + type + " points at a time.");
        String account = field(f, "account_id");
        if (!account.matches("[0-9]{10}")) return fail("Please enter a valid 10 digit mobile number.");
        int available = st.available(u, type);
        if (points > available) return fail("You have only " + available + " points available.");
        double amount = st.amount(points), charge = num(p, "charge");
        double chargeAmount = str(p, "charge_type").contains("percentage") ? amount * charge / 100 : charge;
        if (amount <= chargeAmount) return fail("This amount does not cover the transaction charges.");
        int active = type.equals("self") ? 100 : st.activePercent(u);
        State.Payout row = new State.Payout();
        row.transaction_id = "PT" + st.nextSeq();
        row.request_date = st.now();
        row.type = type;
        row.point = String.valueOf(points);
        row.amount = money(amount - chargeAmount);
        row.charge = str(p, "charge");
        row.charge_type = str(p, "charge_type");
        row.charge_amount = money(chargeAmount);
        row.active_percentage = String.valueOf(active);
        row.final_amount = money((amount - chargeAmount) * active / 100);
        row.account_id = account;
        row.name = str(p, "name");
        u.payouts.add(row);
        return reply("success", "balance", st.total(u), "message", "Your request to transfer " + points + " points ("
                + row.amount + " " + str(p, "currency") + ") has been received. It is processed within "
                + str(p, "paytm_days") + " days.");
    }

    public JsonObject bank_withdrawal(State.User u, Map<String, String> f) {
        State st = s.state;
        JsonObject p = st.payout;
        for (String k : new String[]{"beneficiary_name", "account_number", "ifsc_code", "bank_name", "amount"}) {
            if (field(f, k).isEmpty()) return fail("Please fill in all the bank details.");
        }
        double amount;
        try {
            amount = Double.parseDouble(field(f, "amount"));
        } catch (NumberFormatException e) {
            return fail("Please enter a valid amount.");
        }
        if (!(amount >= num(p, "min_bank_amount"))) {
            return fail("The minimum bank withdrawal is " + str(p, "min_bank_amount") + " " + str(p, "currency") + ".");
        }
        // Checked against the payable points (both pools): coins() takes a bank request's excess from referral points.
        int points = (int) Math.ceil(amount * num(p, "point") / num(p, "rate")), available = st.total(u) - st.redeem(u);
        if (points > available) return fail("This amount needs " + points + " points; you have " + available + " points available.");
        State.Payout row = new State.Payout();
        row.kind = "bank";
        row.id = String.valueOf(st.nextSeq());
        row.user_id = u.id;
        row.point = String.valueOf(points);
        row.amount = money(amount);
        row.beneficiary_name = field(f, "beneficiary_name");
        row.account_number = field(f, "account_number");
        row.ifsc_code = field(f, "ifsc_code");
        row.bank_name = field(f, "bank_name");
        row.remark = field(f, "remark");
        row.date = st.now();
        u.payouts.add(row);
        return reply("success", "balance", st.total(u), "message", "Your withdrawal of " + row.amount + " "
                + str(p, "currency") + " (" + points + " points) has been requested. It is processed within "
                + str(p, "bank_days") + " days.");
    }

    private static List<State.Payout> payouts(State.User u, String kind) {
        List<State.Payout> rows = new ArrayList<>();
        for (State.Payout row : u.payouts) {
            if (row.kind.equals(kind)) rows.add(row);
        }
        return rows;
    }

    public JsonObject paytm_history(State.User u, Map<String, String> f) {
        return reply("success", "balance", s.state.total(u), "content", json(payouts(u, "paytm")));
    }

    public JsonObject bank_withdrawal_history(State.User u, Map<String, String> f) {
        return reply("success", "content", json(payouts(u, "bank")));
    }
}
