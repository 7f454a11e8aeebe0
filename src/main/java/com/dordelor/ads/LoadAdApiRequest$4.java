/*
 * Passes a successful Volley JSON object response on to the stored callback's onSuccess.
 */
package com.dordelor.ads;

import com.android.volley.Response;

import org.json.JSONObject;

class LoadAdApiRequest$4 implements Response.Listener<JSONObject> {

    JsonObjectApiRequestCallback callback;

    @Override
    public void onResponse(JSONObject response) {
        callback.onSuccess(response);
    }
}
