/*
 * Callback pair through which a sent request hands back either its response body or the Volley
 * error.
 */
package com.pelneno.mcmlite.gatewayNInterfaces;

import com.android.volley.VolleyError;

public interface MyNetworkResponse {
    void onSuccessResponse(String response);

    void onErrorResponse(VolleyError error);
}
