package com.pelneno.mcmlite.gatewayNInterfaces;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleErrorMsgFromVolley {
    /**
     * Returns the value of key in a JSON object body, or null when the body is not a JSON object
     * or lacks the key. An array value, as validation errors come, is joined one item a line.
     */
    public static String trimMessage(String json, String key) {
        if (json == null) {
            return null;
        }
        try {
            Object value = new JSONObject(json).opt(key);
            if (value == null || value == JSONObject.NULL) {
                return null;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    sb.append(i > 0 ? "\n" : "").append(array.optString(i));
                }
                return sb.toString();
            }
            return value.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
