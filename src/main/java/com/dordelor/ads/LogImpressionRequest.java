/*
 * Reports an ad impression to the server. logImpression adds the advertising and device ids to the
 * caller's JSON, picks one route key at random for the URL, and POSTs the body through the shared
 * Volley queue. On failure it logs the sent body and error message to Crashlytics, then calls the
 * callback's onError.
 */
package com.dordelor.ads;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogImpressionRequest {
    static {
        System.loadLibrary("native-lib");
    }

    /**
     * One entry is drawn per call; (int) (Math.random() * 4) yields 0 to 3, so each key has equal
     * odds.
     */
    String[] routeKeys = {"n", "p", "b", "i"};
    private FirebaseCrashlytics crashlytics;
    /**
     * Fixed in the constructor and turned into the authorization header by StaticAdHelper.
     */
    private String authKey;

    public LogImpressionRequest(Context context, FirebaseCrashlytics crashlytics) {
        this.crashlytics = crashlytics;
        authKey = "AUTH_KEY_PLACEHOLDER";
    }


    public void logImpression(final JSONObject body, Context context, String adId, JsonObjectApiRequestCallback callback) {

        try {
            // Writes into the caller's body object, so the ids stay on it after the call; a
            // JSONException just skips the ids and the request still goes out.
            body.put("advertId", StaticAdHelper.advertisingId);
            body.put("deviceId", StaticAdHelper.getDeviceId(context));
        } catch (JSONException e) {
        }
        // onStart fires synchronously, before the request is queued.
        callback.onStart();
        // a random route segment is picked for each log call
        String baseUrl = StaticAdHelper.getServerUrl() + "amAds/ad/" + routeKeys[(int) (Math.random() * routeKeys.length)] + "/client/log";
        Request jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, baseUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Exceptions thrown by the callback are swallowed so they do not propagate out
                    // of the response listener.
                    callback.onResponse(response);
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("logBody", body);
                    // Concatenating an empty string turns a null message into the text "null".
                    object.put("error", error.getMessage() + "");
                    StaticAdHelper.logError(crashlytics, "Logging error:- " + object, null,"");
                } catch (Exception e) {

                }
                Log.e("TAG", "onErrorResponse: " + error);
                callback.onError(error);
            }
        }) {
            @Override
            public byte[] getBody() {
                return body.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("authorization", StaticAdHelper.getAuthorizationHeader(authKey));
                return headers;
            }

        };
        // 30000 ms initial timeout and five retries; the default multiplier doubles the timeout
        // each time (30000, 60000, 120000, ...), so one log call can take up to six attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }
}
