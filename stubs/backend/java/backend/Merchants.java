// Part of the backend stand-in for this project: merchant lists, search, favourites, outlets,
// details and their update, fields, currencies, bill validation, instalment banks and images.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static backend.Backend.arr;
import static backend.Backend.contains;
import static backend.Backend.each;
import static backend.Backend.fail;
import static backend.Backend.obj;

final class Merchants {

    static void routes(Backend b) {
        b.handle("GET", "/api/merchants", r -> {
            Object o = b.paged(r, merchants(b, r.user, "corporate", ""));
            return o instanceof JSONObject ? ((JSONObject) o).put("flag", flag(b, r.user)) : o;
        });
        b.handle("GET", "/api/individual_merchants", r -> b.paged(r, merchants(b, r.user, "individual", "")));
        b.handle("GET", "/api/merchant/favourite", r -> b.paged(r, favourites(b, r.user, "")));
        b.handle("POST", "/api/merchantSearch", r -> search(b, r));
        b.handle("POST", "/api/merchant/favourite/add", r -> favourite(b, r, true));
        b.handle("POST", "/api/merchant/favourite/delete", r -> favourite(b, r, false));
        b.handle("GET", "/api/merchant_outlets/{id}", r -> {
            JSONObject m = b.merchant(r.p("id"));
            JSONArray out = new JSONArray();
            for (JSONObject o : each(m.optJSONArray("outlets"))) {
                out.put(new JSONObject(o.toString()).put("favourite", isFavourite(r.user, m.optString("id"), o.optString("salesperson_id"))));
            }
            return out;
        });
        b.handle("GET", "/api/merchant_details/{id}", r -> {
            JSONObject m = b.merchant(r.p("id"));
            return new JSONArray().put(obj("merchant_name", m.optString("trading_name"), "merchant_description", m.optString("description"),
                    "merchant_phoneno", m.optString("phone"), "merchant_address", m.optString("address"),
                    "image_path", m.optString("image_path"), "cover_photo", m.optString("cover_photo")));
        });
        b.handle("POST", "/api/merchant/merchdetails/update/{id}", r -> update(b, r));
        b.handle("GET", "/api/merchant-fields/{id}", r -> fields(b, b.merchant(r.p("id"))));
        b.handle("GET", "/api/currencies/{id}", r -> {
            JSONArray codes = b.merchant(r.p("id")).optJSONArray("currencies"), out = new JSONArray();
            for (JSONObject c : each(b.settings().getJSONArray("currencies"))) {
                if (codes == null ? c.optString("code").equals("MYR") : contains(codes, c.optString("code"))) {
                    out.put(c);
                }
            }
            return out;
        });
        b.handle("POST", "/api/bill-payment/validate", r -> validate(b, r));
        b.handle("GET", "/api/installment-banks/{id}", r -> {
            JSONObject m = b.merchant(r.p("id"));
            return m.optInt("charges_apply") == 1 ? arr(m, "banks") : new JSONArray();
        });
        b.handle("GET", "/images/{name}", r -> {
            byte[] kept = b.image(r.p("name"));
            if (kept != null) {
                return kept;
            }
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((r.p("name").hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        });
    }

    /** A list item as the app's list parsers read it; the address goes under the list's own key. */
    static JSONObject item(JSONObject m, JSONObject user, String addressKey) throws JSONException {
        return obj("id", m.optString("id"), "trading_name", m.optString("trading_name"), addressKey, m.optString("address"),
                "image_path", m.optString("image_path"), "sub_merchant_ref", m.optString("sub_merchant_ref"),
                "enable_nfc", m.optString("enable_nfc", "0"), "outlet_count", each(m.optJSONArray("outlets")).size() > 0,
                "favourite", isFavourite(user, m.optString("id"), ""), "extra_field", m.optBoolean("extra_field"),
                "charges_apply", m.optInt("charges_apply"), "is_zero_plan", m.optInt("is_zero_plan"),
                "enable_zapp", m.optInt("enable_zapp"), "cpc", m.optInt("cpc"), "pop_up_text", m.optString("pop_up_text"));
    }

    static JSONObject outlet(JSONObject m, String salespersonId) throws JSONException {
        for (JSONObject o : each(m.optJSONArray("outlets"))) {
            if (o.optString("salesperson_id").equals(salespersonId)) {
                return o;
            }
        }
        return null;
    }

    private static JSONArray merchants(Backend b, JSONObject user, String type, String q) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject m : each(b.list("merchants"))) {
            if (m.optString("type").equals(type) && matches(m, q)) {
                out.put(item(m, user, type.equals("corporate") ? "headquarters_address" : "individual_address"));
            }
        }
        return out;
    }

    private static JSONArray favourites(Backend b, JSONObject user, String q) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject f : each(user.optJSONArray("favourites"))) {
            JSONObject m = b.find("merchants", "id", f.optString("merchant_id"));
            if (m != null && matches(m, q)) {
                JSONObject o = outlet(m, f.optString("salesperson_id"));
                out.put(item(m, user, "merchant_address").put("favourite", true).put("salesperson_id", f.optString("salesperson_id"))
                        .put("salesperson_name", o == null ? "" : o.optString("outlet_pic_name"))
                        .put("salesperson_address", o == null ? "" : o.optString("address")));
            }
        }
        return out;
    }

    private static boolean matches(JSONObject m, String q) {
        return m.optString("trading_name").toLowerCase().contains(q.trim().toLowerCase());
    }

    private static int favouriteIndex(JSONObject user, String merchantId, String salespersonId) throws JSONException {
        JSONArray favs = user == null ? null : user.optJSONArray("favourites");
        for (int i = 0; favs != null && i < favs.length(); i++) {
            JSONObject f = favs.getJSONObject(i);
            if (f.optString("merchant_id").equals(merchantId) && f.optString("salesperson_id").equals(salespersonId)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isFavourite(JSONObject user, String merchantId, String salespersonId) throws JSONException {
        return favouriteIndex(user, merchantId, salespersonId) >= 0;
    }

    /** "1" once the user has registered interest as a merchant, which hides the app's register entry. */
    private static String flag(Backend b, JSONObject user) throws JSONException {
        return b.find("interests", "user_id", user.optString("id")) != null ? "1" : "0";
    }

    private static Object search(Backend b, Backend.Req r) throws JSONException {
        String q = r.p("value");
        switch (r.p("type")) {
            case "1":
                return favourites(b, r.user, q);
            case "2":
                return merchants(b, r.user, "corporate", q);
            case "3":
                return merchants(b, r.user, "individual", q);
            case "4":
                return obj("favourite", favourites(b, r.user, q), "corporateMerchant", merchants(b, r.user, "corporate", q),
                        "individualMerchant", merchants(b, r.user, "individual", q), "flag", flag(b, r.user));
            default:
                throw fail(422, "The selected type is invalid.");
        }
    }

    private static JSONObject favourite(Backend b, Backend.Req r, boolean add) throws JSONException {
        JSONObject m = b.merchant(r.p("merchant_id"));
        String id = m.optString("id"), sp = r.p("salesperson_id");
        if (!sp.isEmpty() && outlet(m, sp) == null) {
            throw fail(422, "The selected salesperson is invalid.", "salesperson_id");
        }
        int i = favouriteIndex(r.user, id, sp);
        if (add && i < 0) {
            arr(r.user, "favourites").put(obj("merchant_id", id, "salesperson_id", sp));
        } else if (!add) {
            if (i < 0) {
                throw fail(422, "This merchant is not in your favourites.", "salesperson_id");
            }
            r.user.getJSONArray("favourites").remove(i);
        }
        return obj("message", (add ? "Added to" : "Removed from") + " your favourites.");
    }

    private static JSONObject update(Backend b, Backend.Req r) throws JSONException {
        JSONObject m = b.merchant(r.p("id"));
        if (!m.optString("id").equals(r.user.optString("merchant_id"))) {
            throw fail(403, "You may only update your own merchant's details.");
        }
        if (r.p("merchant_name").trim().isEmpty() || r.p("merchant_description").trim().isEmpty()) {
            throw fail(422, "The merchant name and description are required.");
        }
        m.put("trading_name", r.p("merchant_name").trim()).put("description", r.p("merchant_description").trim())
                .put("phone", r.p("merchant_phoneno").trim()).put("address", r.p("merchant_address").trim());
        String cover = r.p("cover_photo");
        if (!cover.isEmpty()) {
            m.put("cover_photo", cover.startsWith("https://") ? cover
                    : b.keep("cover-" + m.optString("id") + "-" + Integer.toHexString(cover.hashCode()), cover));
        }
        return obj("error", false, "message", "Merchant details updated successfully.");
    }

    private static JSONArray fields(Backend b, JSONObject m) throws JSONException {
        return m.has("fields") ? m.getJSONArray("fields") : b.settings().getJSONArray("default_fields");
    }

    /** Checks the sent fields against the merchant's: mandatory values, numbers, and known bill accounts. */
    private static JSONObject validate(Backend b, Backend.Req r) throws JSONException {
        JSONObject m = b.merchant(r.p("merchant_id"));
        JSONArray sent;
        try {
            sent = new JSONArray(r.p("fields").isEmpty() ? "[]" : r.p("fields"));
        } catch (JSONException e) {
            throw fail(422, "The fields must be a JSON array.");
        }
        JSONArray accounts = m.optJSONArray("bill_accounts");
        for (JSONObject f : each(fields(b, m))) {
            String name = f.optString("name"), v = "";
            for (JSONObject s : each(sent)) {
                if (s.optString("field_id").equals(f.optString("input_field_id"))) {
                    v = s.optString("value").trim();
                }
            }
            String problem = v.isEmpty() ? (f.optString("is_mandatory").equals("1") ? name + " is required." : null)
                    : f.optString("data_type").equalsIgnoreCase("Integer") && !v.matches("\\d+") ? name + " must be a number."
                    : accounts != null && name.equals(m.optString("bill_field")) && !contains(accounts, v)
                    ? name + " " + v + " was not found for " + m.optString("trading_name") + "." : null;
            if (problem != null) {
                return obj("status", "0", "message", problem);
            }
        }
        return obj("status", "1", "message", "The bill details are valid.");
    }
}
