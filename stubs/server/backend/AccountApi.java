// Stand-in for the app's backend: the stub server's user endpoints (start-up user and settings,
// profile, OTP, KYC, review screenshots, team and referrals, sharing, support, FAQ, notifications,
// advertiser). Each public method answers the endpoint of its name.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.State.str;
import static backend.StubServer.copy;
import static backend.StubServer.fail;
import static backend.StubServer.field;
import static backend.StubServer.flag;
import static backend.StubServer.json;
import static backend.StubServer.obj;
import static backend.StubServer.reply;

public class AccountApi {
    private final StubServer s;
    private final Random random = new Random();

    AccountApi(StubServer s) {
        this.s = s;
    }

    /** Finds the user by user_id (u), else by a non-empty imei_no, else creates one; the setData keys plus the user. */
    public JsonObject initial(State.User u, Map<String, String> f) {
        State st = s.state;
        String imei = field(f, "imei_no");
        for (State.User x : st.users) {
            if (u == null && !imei.isEmpty() && x.imei_no.equals(imei)) u = x;
        }
        if (u == null) {
            int max = 0;
            for (State.User x : st.users) max = Math.max(max, Integer.parseInt(x.id));
            u = new State.User();
            u.id = String.valueOf(max + 1);
            u.referral_code = "REF" + u.id;
            u.imei_no = imei;
            st.users.add(u);
        }
        JsonObject r = reply("success", "profile_status", flag(u.profileDone()), "kyc_status", flag(u.kycDone()),
                "reviews_status", flag(u.reviewsDone()), "api_terms", s.baseUrl() + "pages/terms.html",
                "api_privacy", s.baseUrl() + "pages/privacy.html", "api_help", s.baseUrl() + "pages/help.html",
                "ad_photo", s.fileUrl(str(st.settings, "ad_photo")), "balance", st.total(u),
                "all_total_user", st.team(u).size(), "logo", s.fileUrl(u.logo), "current_status", u.status,
                "block_reason", u.block_reason, "content", copy(new JsonObject(), json(u).getAsJsonObject(), "id", "name",
                        "referral_code", "mobile_no", "email", "imei_no", "zipcode", "city", "state", "address", "my_pin", "ample_id"));
        return copy(r, st.settings, "banner", "full", "notification", "sender_id", "adTime", "click_status", "ad_link");
    }

    // ---- profile, OTP, KYC ----

    public JsonObject get_profile(State.User u, Map<String, String> f) {
        boolean profile = u.profileDone(), kyc = u.kycDone();
        JsonObject r = reply("success", "profile_status", flag(profile), "kyc_status", flag(kyc), "balance", s.state.total(u),
                "content", copy(new JsonObject(), json(u).getAsJsonObject(), "name", "mobile_no", "email", "zipcode",
                        "city", "state", "address", "ample_id", "mobile_status"));
        if (!u.logo.isEmpty()) r.addProperty("logo", s.fileUrl(u.logo));
        if (!u.kyc_1.isEmpty()) r.addProperty("kyc_1", s.fileUrl(u.kyc_1));
        if (!u.kyc_2.isEmpty()) r.addProperty("kyc_2", s.fileUrl(u.kyc_2));
        if (profile) r.addProperty("message", kyc ? "Your profile and KYC documents are verified." : "Your profile is verified.");
        return r;
    }

    /** The profile form, or (kyc_1/kyc_2 without a name) the KYC upload, which leaves the profile as it is. */
    public JsonObject update_profile(State.User u, Map<String, String> f) {
        if (!f.containsKey("name") && (f.containsKey("kyc_1") || f.containsKey("kyc_2"))) {
            if (field(f, "kyc_1").isEmpty() || field(f, "kyc_2").isEmpty()) return fail("Please upload both documents.");
            u.kyc_1 = s.store("kyc/" + u.id + "_1.jpg", f.get("kyc_1"));
            u.kyc_2 = s.store("kyc/" + u.id + "_2.jpg", f.get("kyc_2"));
            return reply("success", "message", "Your KYC documents are uploaded.");
        }
        String mobile = field(f, "mobile_no");
        boolean verified = field(f, "mobile_status").equals("1") && (u.otps.containsKey(mobile)
                || mobile.equals(u.mobile_no) && u.mobile_status.equals("1"));
        u.name = field(f, "name");
        u.mobile_no = mobile;
        u.mobile_status = flag(verified);
        u.email = field(f, "email");
        u.zipcode = field(f, "zipcode");
        u.address = field(f, "address");
        u.ample_id = field(f, "ample_id");
        if (!field(f, "logo").isEmpty()) u.logo = s.store("profile/" + u.id + ".jpg", f.get("logo"));
        return reply("success", "mobile_status", u.mobile_status, "logo", s.fileUrl(u.logo), "message",
                verified ? "Your profile is updated." : "Your profile is updated. Please verify your mobile number.");
    }

    public JsonObject mobile_verify(State.User u, Map<String, String> f) {
        String mobile = field(f, "mobile_no");
        if (!mobile.matches("[0-9]{10}")) return fail("Please enter a valid 10 digit mobile number.");
        String otp = String.format("%06d", random.nextInt(1000000));
        u.otps.put(mobile, otp);
        return reply("success", "otp", otp);
    }

    // ---- review screenshots ----

    public JsonObject get_review_images(State.User u, Map<String, String> f) {
        JsonObject r = copy(reply("success", "screenshot_status", flag(u.reviewsDone())), s.state.review_app,
                "app_review_name", "app_review_message", "app_review_link");
        r.addProperty("app_review_logo", s.fileUrl(str(s.state.review_app, "app_review_logo")));
        for (int i = 0; i < 4; i++) {
            if (!u.photos[i].isEmpty()) r.addProperty("photo_" + (i + 1), s.fileUrl(u.photos[i]));
        }
        if (u.reviewsDone()) r.addProperty("message", "Your review screenshots are verified.");
        return r;
    }

    public JsonObject save_review(State.User u, Map<String, String> f) {
        for (int i = 1; i <= 4; i++) {
            if (field(f, "photo_" + i).isEmpty()) return fail("Please upload all four screenshots.");
        }
        for (int i = 1; i <= 4; i++) u.photos[i - 1] = s.store("review/" + u.id + "_" + i + ".jpg", f.get("photo_" + i));
        return reply("success", "message", "Your screenshots are uploaded.");
    }

    // ---- team and referrals ----

    /** The direct referrals of the posted user (the app drills down by posting a member's id). */
    public JsonObject network(State.User u, Map<String, String> f) {
        State st = s.state;
        int all = st.team(u).size();
        JsonArray list = new JsonArray();
        for (State.User m : st.children(u)) {
            list.add(obj("id", m.id, "username", m.name, "mobile_no", m.mobile_no, "total_user_count", st.team(m).size(),
                    "user_count", st.children(m).size(), "all_total_user", all, "block_status", m.status));
        }
        return reply("success", "content", list);
    }

    public JsonObject team_status(State.User u, Map<String, String> f) {
        List<State.User> team = s.state.team(u);
        int active = 0, blocked = 0;
        for (State.User m : team) {
            if (m.status.equals("active")) active++;
            if (m.status.startsWith("block")) blocked++;
        }
        return reply("success", "balance", s.state.total(u), "active_percentage", s.state.activePercent(u),
                "block_percentage", team.isEmpty() ? 0 : blocked * 100 / team.size(),
                "content", obj("activeUsers", active, "blockUsers", blocked, "totalUserCount", team.size()));
    }

    public JsonObject getReferralPlan(State.User u, Map<String, String> f) {
        return copy(reply("success"), s.state.referral_plan, "level_1", "level_2", "level_3", "level_4", "level_5", "note");
    }

    public JsonObject getReferralEarningInfo(State.User u, Map<String, String> f) {
        List<List<State.User>> levels = s.state.levels(u, 5);
        JsonObject r = reply("success");
        for (int k = 1; k <= 5; k++) {
            List<State.User> level = k <= levels.size() ? levels.get(k - 1) : new ArrayList<State.User>();
            r.addProperty("level" + k + "_friends", String.valueOf(level.size()));
            r.addProperty("level" + k + "_points", String.valueOf(s.state.levelPoints(level, k)));
        }
        return r;
    }

    public JsonObject shareApp(State.User u, Map<String, String> f) {
        return reply("success", "message", String.format(str(s.state.settings, "share_text"), u.referral_code));
    }

    // ---- support, FAQ, notifications, advertiser ----

    public JsonObject faq(State.User u, Map<String, String> f) {
        return reply("success", "content", json(s.state.faq));
    }

    public JsonObject getSupportTitle(State.User u, Map<String, String> f) {
        return reply("success", "content", json(s.state.support_titles));
    }

    public JsonObject support_request(State.User u, Map<String, String> f) {
        JsonObject title = State.find(s.state.support_titles, field(f, "title_id"), "");
        if (title == null) return fail("Please choose a topic.");
        if (field(f, "question").isEmpty()) return fail("Please write your question.");
        State.Ticket t = new State.Ticket();
        t.ticket_no = "T" + s.state.nextSeq();
        t.title = str(title, "name");
        t.question = field(f, "question");
        t.question_date = s.state.now();
        u.tickets.add(t);
        return reply("success", "message", "Your ticket " + t.ticket_no + " has been received. We will answer it soon.");
    }

    public JsonObject support_history(State.User u, Map<String, String> f) {
        return reply("success", "content", json(u.tickets));
    }

    public JsonObject notification(State.User u, Map<String, String> f) {
        return reply("success", "balance", s.state.total(u), "content", json(s.state.notifications));
    }

    public JsonObject setAdvertise(State.User u, Map<String, String> f) {
        u.ad_taps++;
        return reply("success", "message", "Thank you for visiting our advertiser. Your visits so far: " + u.ad_taps + ".");
    }
}
