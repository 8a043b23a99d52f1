// Part of the backend stand-in for this project: the payment history and its months.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static backend.Backend.each;
import static backend.Backend.obj;

/**
 * Answers the payment-history routes from the data's "transactions" list. mine picks the caller's
 * rows: by user_id for user_type "5", and by a shared non-empty merchant_id for other users,
 * sorted newest first by created_at in Backend.DATE format. get-month lists each distinct month
 * once after a "Select Month" entry, and transaction-history keeps one month and year and adds
 * each merchant's name and image.
 */
final class History {

    static void routes(Backend b) {
        b.handle("POST", "/api/transaction-history", r -> {
            int month, year;
            try {
                month = Integer.parseInt(r.p("month").trim());
                year = Integer.parseInt(r.p("year").trim());
            } catch (NumberFormatException e) {
                throw Backend.fail(422, "The month and year must be numbers.");
            }
            JSONArray out = new JSONArray();
            for (JSONObject t : mine(b, r.user)) {
                LocalDateTime at = when(t);
                if (at.getMonthValue() == month && at.getYear() == year) {
                    JSONObject m = b.find("merchants", "id", t.optString("merchant_id"));
                    out.put(obj("id", t.optString("id"), "merchant_name", m == null ? "" : m.optString("trading_name"),
                            "image_path", m == null ? "" : m.optString("image_path"), "payment_type", t.optString("payment_type"),
                            "currency", t.optString("currency"), "amount", t.optString("amount"), "status_name", t.optString("status_name"),
                            "status_id", t.optString("status_id"), "created_at", t.optString("created_at"), "fields", Backend.arr(t, "fields")));
                }
            }
            return out;
        });
        b.handle("GET", "/api/get-month", r -> {
            JSONArray out = new JSONArray().put(obj("month_name", "Select Month", "month_number", "0", "year", ""));
            List<String> seen = new ArrayList<>();
            for (JSONObject t : mine(b, r.user)) {
                LocalDateTime at = when(t);
                if (!seen.contains(at.getMonthValue() + "/" + at.getYear())) {
                    seen.add(at.getMonthValue() + "/" + at.getYear());
                    out.put(obj("month_name", at.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                            "month_number", String.valueOf(at.getMonthValue()), "year", String.valueOf(at.getYear())));
                }
            }
            return out;
        });
    }

    /** An investor's own payments, or the payments to a merchant or salesperson user's merchant; newest first. */
    private static List<JSONObject> mine(Backend b, JSONObject user) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        boolean investor = user.optString("user_type").equals("5");
        for (JSONObject t : each(b.list("transactions"))) {
            if (investor ? t.optString("user_id").equals(user.optString("id"))
                    : !user.optString("merchant_id").isEmpty() && t.optString("merchant_id").equals(user.optString("merchant_id"))) {
                out.add(t);
            }
        }
        out.sort((x, y) -> when(y).compareTo(when(x)));
        return out;
    }

    private static LocalDateTime when(JSONObject t) {
        return LocalDateTime.parse(t.optString("created_at"), Backend.DATE);
    }
}
