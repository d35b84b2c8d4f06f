// Stand-in for the app's backend: the stub server's in-memory state (loaded from seed.json) and the
// points model every endpoint reads. Public so that tests can read and adjust it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {
    // Catalogue, as in seed.json.
    public JsonObject settings, payout, pages, daily_offer, referral_plan, review_app;
    public List<JsonObject> apps, offers, notifications, faq, support_titles, paytm_terms;
    public List<User> users = new ArrayList<>();
    public int seq = 1000;                                   // last ticket / transaction number

    public transient Clock clock = Clock.systemDefaultZone(); // every date is read from it
    public transient Map<String, byte[]> files = new HashMap<>();   // uploaded images, path under files/
    public transient Map<String, String> pictures = new HashMap<>(); // seeded images, path -> label

    public static class User {
        public String id = "", name = "", referral_code = "", referred_by = "", mobile_no = "",
                mobile_status = "0", email = "", imei_no = "", zipcode = "", city = "", state = "",
                address = "", my_pin = "", ample_id = "", status = "active", block_reason = "";
        public String logo = "", kyc_1 = "", kyc_2 = "";       // image paths under files/, "" if none
        public String[] photos = {"", "", "", ""};             // the four review screenshots
        public int points;                                     // my_point: install, day and offer-wall points
        public Map<String, Task> tasks = new LinkedHashMap<>(); // weekly task apps by app id
        public List<String> offers = new ArrayList<>();        // offer-wall offer ids paid
        public List<Payout> payouts = new ArrayList<>();
        public List<Ticket> tickets = new ArrayList<>();
        public Map<String, String> otps = new HashMap<>();     // mobile number -> OTP issued
        public String daily_offer = "";                        // date the daily offer was last opened
        public int ad_taps;

        public boolean profileDone() {
            return !name.isEmpty() && "1".equals(mobile_status) && !mobile_no.isEmpty() && !address.isEmpty()
                    && !zipcode.isEmpty() && !logo.isEmpty();
        }

        public boolean kycDone() {
            return !kyc_1.isEmpty() && !kyc_2.isEmpty();
        }

        public boolean reviewsDone() {
            for (String p : photos) {
                if (p.isEmpty()) return false;
            }
            return true;
        }
    }

    public static class Task {
        public int days;                       // days completed, 0..7
        public String date = "", last_open = "";
    }

    /** A payout request; kind "paytm" carries the paytm_history keys, kind "bank" the bank ones. */
    public static class Payout {
        public String kind = "paytm", status = "pending", point = "0", type, amount;
        public String transaction_id, request_date, charge, charge_type, charge_amount, final_amount,
                active_percentage, account_id, name;
        public String id, user_id, beneficiary_name, account_number, ifsc_code, bank_name, remark, date;
    }

    public static class Ticket {
        public String ticket_no = "", title = "", question = "", question_date = "", status = "pending",
                answer = "", answer_date = "";
    }

    static State load(String path) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, State.class);
        }
    }

    public User user(String id) {
        for (User u : users) {
            if (u.id.equals(id)) return u;
        }
        return null;
    }

    /** The catalogue entry (weekly app or offer) with this id, else the one whose link names this package. */
    public static JsonObject find(List<JsonObject> list, String id, String pkg) {
        for (JsonObject o : list) {
            if (str(o, "id").equals(id)) return o;
        }
        for (JsonObject o : list) {
            if (!pkg.isEmpty() && packageOf(o).equals(pkg)) return o;
        }
        return null;
    }

    public static String packageOf(JsonObject item) {
        String link = str(item, "link");
        return link.substring(link.indexOf('=') + 1);
    }

    public String today() {
        return LocalDate.now(clock).toString();
    }

    public String now() {
        return LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    public int nextSeq() {
        return ++seq;
    }

    // ---- points model ----

    public List<User> children(User u) {
        List<User> list = new ArrayList<>();
        for (User c : users) {
            if (c.referred_by.equals(u.id)) list.add(c);
        }
        return list;
    }

    /** The downline by level: index 0 holds level 1 (direct referrals) ... up to `max` levels. */
    public List<List<User>> levels(User u, int max) {
        List<List<User>> levels = new ArrayList<>();
        List<User> level = children(u);
        while (!level.isEmpty() && levels.size() < max) {
            levels.add(level);
            List<User> next = new ArrayList<>();
            for (User m : level) next.addAll(children(m));
            level = next;
        }
        return levels;
    }

    public List<User> team(User u) {
        List<User> all = new ArrayList<>();
        for (List<User> level : levels(u, Integer.MAX_VALUE)) all.addAll(level);
        return all;
    }

    /** Referral points earned from level k (1..5): level_k percent of those members' my_point. */
    public int levelPoints(List<User> level, int k) {
        int sum = 0;
        for (User m : level) sum += m.points;
        return (int) Math.floor(num(referral_plan, "level_" + k) * sum / 100);
    }

    public int referralPoint(User u) {
        List<List<User>> levels = levels(u, 5);
        int total = 0;
        for (int k = 0; k < levels.size(); k++) total += levelPoints(levels.get(k), k + 1);
        return total;
    }

    public int total(User u) {
        return u.points + referralPoint(u);
    }

    public int redeem(User u) {
        int sum = 0;
        for (Payout p : u.payouts) {
            if (!p.status.startsWith("reject")) sum += Integer.parseInt(p.point);
        }
        return sum;
    }

    /**
     * {self_coin, referral_coin}: my_point and referral_point less what the requests not rejected
     * took. A request takes from its own pool (a bank request from self) and any excess from the other.
     */
    public int[] coins(User u) {
        int[] c = {u.points, referralPoint(u)};
        for (Payout p : u.payouts) {
            if (p.status.startsWith("reject")) continue;
            int i = "referral".equals(p.type) ? 1 : 0, n = Integer.parseInt(p.point), own = Math.min(n, c[i]);
            c[i] -= own;
            c[1 - i] -= n - own;
        }
        return c;
    }

    /** Points the user may still request of this pool (both pools together unless isSelfReferral is "1"). */
    public int available(User u, String type) {
        int[] c = coins(u);
        if (!"1".equals(str(payout, "isSelfReferral"))) return c[0] + c[1];
        return "referral".equals(type) ? c[1] : c[0];
    }

    public double amount(int points) {
        return points * num(payout, "rate") / num(payout, "point");
    }

    public int activePercent(User u) {
        List<User> team = team(u);
        int active = 0;
        for (User m : team) {
            if (m.status.equals("active")) active++;
        }
        return team.isEmpty() ? 0 : active * 100 / team.size();
    }

    public static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    public static double num(JsonObject o, String key) {
        return Double.parseDouble(str(o, key));
    }
}
