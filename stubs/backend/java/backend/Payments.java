// Part of the backend stand-in for this project: saved cards, transaction creation and the payment
// gateway, a plain billing stand-in that never takes money: no route here marks an order paid.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Locale;

import static backend.Backend.each;
import static backend.Backend.esc;
import static backend.Backend.fail;
import static backend.Backend.obj;

final class Payments {

    private static final String BACK = "https://www.gateway.example/pelneNoGateway/back_to_merchant?ORDER_ID=";

    static void routes(Backend b) {
        b.handle("POST", "/paymentGateway/fetch_card", r -> {
            if (!signed(b, r, r.p("email"))) {
                return obj("status_code", "1", "status", "Invalid key.");
            }
            JSONObject u = Accounts.user(b, r.p("email"));
            return obj("status_code", "0", "status", "Success", "card_list", u == null ? new JSONArray() : Backend.arr(u, "cards"));
        });
        b.handle("POST", "/paymentGateway/delete_card", r -> {
            if (!signed(b, r, r.p("card_id"))) {
                return obj("status_code", "1", "status", "Invalid key.");
            }
            for (JSONObject u : r.user != null ? Collections.singletonList(r.user) : each(b.list("users"))) {
                JSONArray cards = u.optJSONArray("cards");
                for (int i = 0; cards != null && i < cards.length(); i++) {
                    if (cards.getJSONObject(i).optString("card_id").equals(r.p("card_id"))) {
                        cards.remove(i);
                        return obj("status_code", "0", "status", "Card deleted successfully.");
                    }
                }
            }
            return obj("status_code", "1", "status", "Card not found.");
        });
        b.handle("POST", "/api/transaction/create", r -> create(b, r));
        b.handle("POST", "/pelneNoGateway/transaction_window", r -> window(b, r));
        b.handle("GET", "/pelneNoGateway/transaction_query", r -> {
            JSONObject o = r.p("MERCHANT_IDENTIFIER").equals(b.settings().optString("merchant_identifier")) ? b.orders().optJSONObject(r.p("ORDER_ID")) : null;
            return o != null ? o : obj("STATUS_CODE", "NF", "STATUS_DESC", "Order not found.", "ORDER_ID", r.p("ORDER_ID"),
                    "TXN_ID", "", "TXN_TIMESTAMP", "", "PAY_TYPE", "");
        });
        b.handle("GET", "/pelneNoGateway/back_to_merchant", r -> Backend.html("Back to merchant",
                "<p>Returning to the merchant for order " + esc(r.p("ORDER_ID")) + ".</p>"));
    }

    /** Whether "key" is the hex SHA-512 of merchant_identifier + value + hash_key, as the app builds it. */
    private static boolean signed(Backend b, Backend.Req r, String value) throws Exception {
        JSONObject s = b.settings();
        return r.p("merchant_identifier").equals(s.optString("merchant_identifier"))
                && r.p("key").equals(Backend.sha512(s.optString("merchant_identifier") + value + s.optString("hash_key")));
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject create(Backend b, Backend.Req r) throws JSONException {
        JSONObject m = b.merchant(r.p("merchant_id"));
        String sp = r.p("salesperson_id"), currency = r.p("currency").isEmpty() ? "MYR" : r.p("currency");
        double amount = amount(r.p("amount"));
        if (!sp.isEmpty() && Merchants.outlet(m, sp) == null) {
            throw fail(422, "The selected salesperson is invalid.");
        }
        if (amount <= 0) {
            throw fail(422, "The amount must be a number greater than 0.");
        }
        JSONArray codes = m.optJSONArray("currencies");
        if (codes == null ? !currency.equals("MYR") : !Backend.contains(codes, currency)) {
            throw fail(422, m.optString("trading_name") + " does not accept " + currency + ".");
        }
        JSONArray sent, fields = new JSONArray();
        try {
            sent = new JSONArray(r.p("fields").isEmpty() ? "[]" : r.p("fields"));
        } catch (JSONException e) {
            throw fail(422, "The fields must be a JSON array.");
        }
        String id = "ORD" + (100001 + b.list("transactions").length());
        for (JSONObject f : each(sent)) {
            boolean image = f.optString("type").equalsIgnoreCase("Image");
            fields.put(obj("name", f.optString("field_name"), "image", image ? "1" : "0", "value",
                    image ? b.keep(id + "-" + f.optString("field_id"), f.optString("value")) : f.optString("value")));
        }
        JSONObject t = obj("id", id, "user_id", r.user.optString("id"), "merchant_id", m.optString("id"), "salesperson_id", sp,
                "payment_type", r.p("payment_method_type"), "currency", currency, "amount", String.format(Locale.US, "%.2f", amount),
                "status_id", "2", "status_name", "Pending", "created_at", Backend.now(), "fields", fields);
        for (String k : new String[]{"remarks", "card_id", "installment", "installment_term", "installment_bank"}) {
            t.put(k, r.p(k));
        }
        b.list("transactions").put(t);
        return obj("transaction_id", id, "ip_address", r.ip());
    }

    /** Checks the signed order and shows it awaiting payment; a refused one is held with its failure code. */
    private static String window(Backend b, Backend.Req r) throws Exception {
        JSONObject s = b.settings();
        String order = r.p("ORDER_ID"), signature = String.format("%128s", Backend.sha512(s.optString("hash_key")
                + r.p("MERCHANT_IDENTIFIER") + r.p("AMOUNT") + r.p("CUSTOMER_ID") + order)).replace(' ', '0');
        JSONObject t = b.find("transactions", "id", order);
        String code = "NR", desc = "Awaiting payment.";
        if (!r.p("MERCHANT_IDENTIFIER").equals(s.optString("merchant_identifier")) || !signature.equals(r.p("TXN_SIGNATURE"))) {
            code = "TS";
            desc = "Invalid transaction signature.";
        } else if (t == null || !t.optString("user_id").equals(r.p("CUSTOMER_ID"))) {
            code = "NF";
            desc = "Order not found.";
        } else if (amount(t.optString("amount")) != amount(r.p("AMOUNT"))) {
            code = "AM";
            desc = "The amount does not match the order.";
            t.put("status_id", "3").put("status_name", "Failed");
        }
        if (!code.equals("TS") || !b.orders().has(order)) {
            b.orders().put(order, obj("STATUS_CODE", code, "STATUS_DESC", desc, "ORDER_ID", order, "TXN_ID", "",
                    "TXN_TIMESTAMP", Backend.now(), "PAY_TYPE", r.p("PAYMENT_METHOD")));
        }
        String text = code.equals("NR") ? "Order " + esc(order) + " for " + esc(r.p("CURRENCY")) + " " + esc(r.p("AMOUNT")) + " to "
                + esc(r.p("TXN_DESC")) + " awaits payment. This stand-in gateway takes no money." : esc(desc);
        return Backend.html("Payment gateway", "<p>" + text + "</p><p><a href=\"" + BACK + esc(java.net.URLEncoder.encode(order, "UTF-8"))
                + "\">Back to merchant</a></p>");
    }
}
