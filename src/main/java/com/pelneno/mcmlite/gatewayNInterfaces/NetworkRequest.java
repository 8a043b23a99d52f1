/*
 * Five public methods pick the HTTP method, the form params or JSON body, and whether to show a
 * loader, and all of them go through send. Send may show a blocking progress dialog, builds a
 * StringRequest with its headers, body and parsing overridden, and adds it to the one queue
 * created by the first getInstance call. Both listeners dismiss the dialog before calling the
 * caller's callback. Headers are rebuilt for every request from the token stored in Paper under
 * "access_token", so a token saved or cleared later applies to every request sent after that.
 */
package com.pelneno.mcmlite.gatewayNInterfaces;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import io.paperdb.Paper;

/**
 * Sends string requests on one Volley queue and hands the raw body, or the VolleyError, to the
 * caller on the main thread.
 */
public class NetworkRequest {
    /**
     * Timeout for one attempt, in milliseconds. Because the retry policy allows zero retries, 60
     * seconds is the whole wait before onErrorResponse gets a timeout.
     */
    private static final int TIMEOUT_MS = 60000;
    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls still build
     * only one queue.
     */
    private static NetworkRequest instance;
    private final RequestQueue requestQueue;

    private NetworkRequest(Context context) {
        // Uses the application context so that the long-lived queue holds no reference to the
        // first caller's activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their context argument.
     */
    public static synchronized NetworkRequest getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkRequest(context);
        }
        return instance;
    }

    public void strReqGetWithLoader(Activity activity, String url, String tag, MyNetworkResponse response) {
        send(activity, Request.Method.GET, url, tag, null, null, true, response);
    }

    public void strReqGetWithoutLoader(Activity activity, String url, String tag, MyNetworkResponse response) {
        send(activity, Request.Method.GET, url, tag, null, null, false, response);
    }

    /**
     * The params map is sent as form fields. Volley's default getBody URL-encodes it because
     * getParams returns it.
     */
    public void strReqPostWithLoader(Activity activity, String url, String tag, Map<String, String> params, MyNetworkResponse response) {
        send(activity, Request.Method.POST, url, tag, params, null, true, response);
    }

    public void strReqPostWithoutLoader(Activity activity, String url, String tag, Map<String, String> params, MyNetworkResponse response) {
        send(activity, Request.Method.POST, url, tag, params, null, false, response);
    }

    /**
     * Passes null params because the JSON body replaces getBody and getBodyContentType, so form
     * params would never be sent.
     */
    public void strReqPostJsonWithLoader(Activity activity, String url, String tag, JSONObject body, MyNetworkResponse response) {
        send(activity, Request.Method.POST, url, tag, null, body, true, response);
    }

    private void send(final Activity activity, int method, String url, String tag, final Map<String, String> params,
                      final JSONObject body, boolean loader, final MyNetworkResponse response) {
        // No dialog is shown for a finishing activity. The final false makes the dialog
        // non-cancelable, so the user cannot close it with back while the request runs.
        final ProgressDialog dialog = loader && !activity.isFinishing()
                ? ProgressDialog.show(activity, null, "Please wait...", true, false) : null;
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The dialog is dismissed first, so the loader is already gone when the caller's
                // success handler runs.
                dismiss(activity, dialog);
                response.onSuccessResponse(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss(activity, dialog);
                response.onErrorResponse(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // A new map is built on each call. Accept asks the server for JSON.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The token is read at send time, not when the object is built, so a token saved
                // after login is picked up.
                Object token = Paper.book().read("access_token");
                // A missing or empty token sends no Authorization header at all, not an empty
                // Bearer header.
                if (token != null && !token.toString().isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // This is null for GET and for JSON posts. Volley's default getBody then sends no
                // form body.
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares JSON only when a JSON body is set. Otherwise Volley's default
                // form-urlencoded type stays.
                return body != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Compact JSON text is encoded as UTF-8, which matches the charset declared in
                // getBodyContentType.
                return body != null ? body.toString().getBytes(StandardCharsets.UTF_8) : super.getBody();
            }

            // JSON is UTF-8 unless the server names another charset; Volley alone would assume ISO-8859-1.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
                try {
                    // parseCharset uses the charset named in Content-Type and falls back to UTF-8
                    // only when none is given. parseCacheHeaders lets Volley cache the response
                    // according to its headers.
                    return Response.success(new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8")),
                            HttpHeaderParser.parseCacheHeaders(networkResponse));
                } catch (UnsupportedEncodingException e) {
                    // A charset name the platform does not know becomes a ParseError, which
                    // reaches the caller through onErrorResponse.
                    return Response.error(new ParseError(e));
                }
            }
        };
        // No retries, so a POST is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With the tag set, the queue can cancel every request that shares that tag.
        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * The response can arrive after the activity is gone, and dismissing a dialog whose window has
     * been removed can throw. In that case the dialog is left as it is.
     */
    private static void dismiss(Activity activity, ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
