// Part of the backend stand-in for this project: sign-in, sign-up, profile, password,
// maintenance and version checks, merchant interest, the fraud email check and the help page.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

import static backend.Backend.each;
import static backend.Backend.esc;
import static backend.Backend.fail;
import static backend.Backend.obj;

/**
 * Registers the account routes on the shared Backend and answers them from its "users" list and
 * "settings" object. Sign-in and sign-up both end in session, which stores a new bearer token
 * through Backend.signIn and returns a copy of the PROFILE fields, adding merchant and salesperson
 * details when the user has a merchant_id. Failed checks throw a 422 Fail that Backend.dispatch
 * turns into the reply, while a wrong current password instead returns an "error" object with
 * status 200. Email lookups ignore case and surrounding spaces, and version checks compare dotted
 * numbers part by part, so "1.10" ranks above "1.9".
 */
final class Accounts {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    private static final String[] PROFILE = {"id", "user_type", "fullname", "email", "phone", "default_email", "country", "correspondence"};

    static void routes(Backend b) {
        b.handle("POST", "/api/login", r -> {
            JSONObject u = user(b, r.p("email"));
            if (u == null || !u.optString("password").equals(r.p("password"))) {
                throw fail(401, "These credentials do not match our records.");
            }
            return session(b, u.put("fcm_token", r.p("fcm_token")));
        });
        b.handle("POST", "/api/register", r -> {
            String email = r.p("email").trim(), password = r.p("password");
            check(!r.p("fullname").trim().isEmpty() && !r.p("phone").trim().isEmpty(), "The full name and phone fields are required.");
            check(EMAIL.matcher(email).matches(), "The email must be a valid email address.");
            check(password.length() >= 6, "The password must be at least 6 characters.");
            check(password.equals(r.p("password_confirmation")), "The password confirmation does not match.");
            check(user(b, email) == null, "The email has already been taken.");
            int id = 0;
            for (JSONObject u : each(b.list("users"))) {
                id = Math.max(id, u.optInt("id"));
            }
            JSONObject u = obj("id", String.valueOf(id + 1), "user_type", "5", "fullname", r.p("fullname").trim(), "email", email,
                    "phone", r.p("phone").trim(), "default_email", email, "country", "", "correspondence", "",
                    "password", password, "fcm_token", r.p("fcm_token"));
            b.list("users").put(u);
            return session(b, u);
        });
        b.handle("POST", "/api/update_profile", r -> {
            String email = r.p("email").trim();
            check(!r.p("fullname").trim().isEmpty(), "The full name field is required.");
            check(EMAIL.matcher(email).matches(), "The email must be a valid email address.");
            JSONObject other = user(b, email);
            check(other == null || other == r.user, "The email has already been taken.");
            r.user.put("fullname", r.p("fullname").trim()).put("email", email);
            return obj("status", "1", "message", "Your profile has been updated.");
        });
        b.handle("POST", "/api/update_pwd", r -> {
            if (!r.user.optString("password").equals(r.p("current_password"))) {
                return obj("error", "0", "message", "The current password is incorrect.");
            }
            check(r.p("password").length() >= 6, "The new password must be at least 6 characters.");
            r.user.put("password", r.p("password"));
            return obj("status", "1", "message", "Your password has been updated.");
        });
        b.handle("POST", "/api/check_maintenance", r -> obj("result", b.settings().optBoolean("maintenance"),
                "maintenance_description", b.settings().optString("maintenance_description")));
        b.handle("POST", "/api/check_version", r -> obj("result", compare(r.p("app_version"), b.settings().optString("min_app_version")) >= 0));
        b.handle("POST", "/api/registerInterest", r -> {
            JSONObject interest = obj("user_id", r.user.optString("id"), "created_at", Backend.now());
            for (String k : new String[]{"name", "phone", "email", "company", "business_category", "message"}) {
                check(k.equals("message") || !r.p(k).trim().isEmpty(), "The " + k.replace('_', ' ') + " field is required.");
                interest.put(k, r.p(k));
            }
            b.list("interests").put(interest);
            return new JSONArray().put(obj("type", "Success", "message", "Thank you, " + r.p("name")
                    + ". We have received your interest and will contact you at " + r.p("email") + "."));
        });
        b.handle("POST", "/fds/fraud2/email", r -> {
            String email = r.p("CustomerEmail").trim().toLowerCase();
            String domain = email.substring(email.lastIndexOf('@') + 1);
            return obj("fraudScore", !EMAIL.matcher(email).matches() ? "100"
                    : Backend.contains(b.settings().optJSONArray("blocked_email_domains"), domain) ? "90" : "0");
        });
        b.handle("GET", "/help-support", r -> Backend.html("Help & Support", "<p>Hello " + esc(r.p("name"))
                + ",</p><p>Pay a merchant from its page: fill in the bill details, choose the amount and pay on the gateway's page."
                + " Your receipts are under Payment History.</p><p>Questions? Write to us and we will answer "
                + (r.p("email").isEmpty() ? "you" : "at " + esc(r.p("email"))) + ".</p>"));
    }

    static JSONObject user(Backend b, String email) throws JSONException {
        for (JSONObject u : each(b.list("users"))) {
            if (u.optString("email").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private static void check(boolean ok, String message) throws JSONException {
        if (!ok) {
            throw fail(422, message);
        }
    }

    /** Signs the user in and answers as sign-in does. */
    private static JSONObject session(Backend b, JSONObject u) throws JSONException {
        JSONObject user = new JSONObject();
        for (String k : PROFILE) {
            user.put(k, u.optString(k));
        }
        if (!u.optString("merchant_id").isEmpty()) {
            JSONObject m = b.merchant(u.optString("merchant_id"));
            user.put("merchant", Merchants.item(m, u, "headquarters_address").put("static_url", m.optString("static_url")).put("uuid", m.optString("uuid")));
            JSONObject o = Merchants.outlet(m, u.optString("salesperson_id"));
            if (o != null) {
                user.put("salesperson", obj("salesperson_id", o.optString("salesperson_id"),
                        "salesperson_name", o.optString("outlet_pic_name"), "salesperson_address", o.optString("address")));
            }
        }
        return obj("access_token", b.signIn(u), "refresh_token", Backend.token(), "user", user,
                "links", obj("help_support_faq", b.settings().optString("help_support_faq")));
    }

    /** Compares dotted version numbers, "1.10" after "1.9"; a missing or odd part counts as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return Integer.parseInt(parts[i].replaceAll("\\D.*", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
