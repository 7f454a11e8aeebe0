/*
 * Fetches ad-unit JSON for a caller from the first source that works: a stored ad-unit row, then a
 * time-limited cached response, then a POST to the server. The result goes to a callback. Each
 * load call runs its database lookup on a new single-thread executor, then posts either the parsed
 * result or the remote step to the main looper. The remote step builds a Volley request with its
 * own body, headers and cache key. On success it stores the response through cacheArrayAd or
 * cacheObjectAd before the callback sees it.
 */
package com.dordelor.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dordelor.ads.common.AppDatabaseSingleton;
import com.dordelor.ads.utils.AdCaching;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAdApiRequest {

    static {
        // Loads the native library when the class is first initialized; if the library cannot be
        // found, initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Replaced by a new single-thread executor whenever it is null or shut down; since each load
     * call shuts it down right after submitting, every call runs on its own executor.
     */
    private ExecutorService executor;
    /**
     * Set once in the constructor and passed to StaticAdHelper.getAuthorizationHeader to build the
     * authorization header of every remote request.
     */
    final String authKey;

    public LoadAdApiRequest() {
        authKey = "AUTH_KEY_PLACEHOLDER";
    }

    /**
     * Caches a remote array response only when its first element carries a non-zero "cd"; a null
     * or empty array, a missing or zero "cd", or a JSONException leaves the cache untouched.
     */
    private void cacheArrayAd(JSONArray jsonArray, String adUnitId, Context context) {
        try {
            if (jsonArray == null || jsonArray.length() <= 0) return;
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // "cd" holds the cache duration in minutes
            int cd = 0;
            if (jsonObject.has("cd")) {
                cd = jsonObject.getInt("cd");
            }
            if (cd != 0) {
                // Converts minutes to milliseconds for StaticAdHelper: a "cd" of 5 gives 5 * 60 *
                // 1000 = 300000.
                int cacheMinutes = cd * 60 * 1000;
                StaticAdHelper.cacheArrayResponse(adUnitId, jsonArray, cacheMinutes, context);
            }
        } catch (JSONException e) {
        }

    }

    /**
     * Object counterpart of cacheArrayAd: the duration comes from the first element of the "au"
     * array, but the whole object is cached, so a later cache hit yields the same shape the server
     * sent.
     */
    private void cacheObjectAd(JSONObject jsonObject, String adUnitId, Context context) {
        try {
            if (jsonObject == null || jsonObject.length() <= 0) return;
            JSONArray jsonArray = null;
            if (jsonObject.has("au")) {
                jsonArray = jsonObject.getJSONArray("au");
            }
            if (jsonArray == null || jsonArray.length() <= 0) return;
            JSONObject obj = jsonArray.getJSONObject(0);
            int cd = 0;
            if (obj.has("cd")) {
                cd = obj.getInt("cd");
            }
            if (cd != 0) {
                // Same minutes-to-milliseconds conversion, so a "cd" of 10 gives 600000.
                int cacheMillis = cd * 60 * 1000;
                StaticAdHelper.cacheObjectResponse(adUnitId, jsonObject, cacheMillis, context);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Delivers an array response to callback from the stored ad-unit row, the timed cache or the
     * server, in that order; stored and cached results reach the callback on the main thread.
     */
    public void loadArrayAds(final Context context, final String url, final JSONObject object, final String adUnitId, final JsonArrayApiRequestCallback callback) {
        if (executor == null || executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Database access runs here on the executor thread; any exception, from the
                    // lookup or from parsing the stored response, falls through to fetchRemote
                    // instead of reaching the caller.
                    if (AppDatabaseSingleton.getInstance().getDatabase(context).getAdUnitDao().exists(adUnitId)) {
                        try {
                            JSONArray responseArrayObj = new JSONArray(AppDatabaseSingleton.getInstance().getDatabase(context).getAdUnitDao().findAdUnit(adUnitId).getResponse());
                            // Posted to the main looper so the callback does not run on the
                            // executor thread.
                            new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(responseArrayObj));
                        } catch (Exception e) {
                            new Handler(Looper.getMainLooper()).post(() -> fetchRemote());

                        }
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> fetchRemote());
                    }
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(() -> fetchRemote());
                }
            }

            // Runs on the main thread because every caller posts it there. A valid timed cache
            // entry skips the network; if that entry's text does not parse, the callback still
            // receives null rather than falling back to the server.
            private void fetchRemote() {
                if (StaticAdHelper.hasValidCache(adUnitId, context)) {
                    AdCaching adCaching = StaticAdHelper.getCachedAd(adUnitId, context);
                    if (adCaching != null) {
                        JSONArray responseArrayObj = null;
                        try {
                            responseArrayObj = new JSONArray(adCaching.getAdUnitIdResponse());
                        } catch (JSONException e) {
                        }
                        callback.onResponse(responseArrayObj);
                        return;
                    }
                }
                // Passing null as the request JSON leaves the body to the getBody override below,
                // which sends object as the POST body.
                Request jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, url, null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        cacheArrayAd(response, adUnitId, context);
                        callback.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                }) {
                    // Used only by getCacheKey; if the body cannot be decoded, the current time is
                    // returned in its place, so the key will not match an earlier one.
                    public String getBodyString() {
                        try {
                            byte[] body = getBody();
                            return (body != null) ? new String(body, "UTF-8") : null;
                        } catch (Exception e) {
                            return System.currentTimeMillis() + "";
                        }
                    }

                    @Override
                    public byte[] getBody() {
                        return object.toString().getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public String getCacheKey() {
                        // route segments are stripped so all route variants share one cache entry
                        String requestUrl = getUrl();
                        // For example, a URL ending in "ad/p/unit" becomes "adunit", since the
                        // whole "/p/" including both slashes is removed; a null URL makes the key
                        // start with "null" after the concatenation below.
                        String cacheKey = (requestUrl != null) ? requestUrl.replaceAll("/n/", "").replaceAll("/p/", "").replaceAll("/b/", "").replaceAll("/i/", "").replaceAll("/ao/", "") : requestUrl;
                        // Appending the body keeps requests with different parameters on separate
                        // keys even when their stripped URLs match.
                        cacheKey += " - " + getBodyString();
                        return cacheKey;
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        headers.put("authorization", StaticAdHelper.getAuthorizationHeader(authKey));
                        return headers;
                    }
                };
                // 2500 ms initial timeout and one retry; Volley's default multiplier of 1 doubles
                // the timeout, so the retry waits up to 5000 ms.
                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                        2500,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Sent through the queue held by MySingleton, so every load shares one Volley
                // queue.
                MySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);
            }
        });
        // shutdown lets the task already submitted finish but refuses new ones, which is why the
        // next call builds a new executor.
        executor.shutdown();
    }

    /**
     * Same three-step lookup as loadArrayAds, delivering JSONObject results.
     */
    public void loadObjectAds(final Context context, final String url, final JSONObject object, final String adUnitId, final JsonObjectApiRequestCallback callback) {
        if (executor == null || executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    if (AppDatabaseSingleton.getInstance().getDatabase(context).getAdUnitDao().exists(adUnitId)) {
                        JSONArray responseArrayObj = null;
                        try {
                            responseArrayObj = new JSONArray(AppDatabaseSingleton.getInstance().getDatabase(context).getAdUnitDao().findAdUnit(adUnitId).getResponse());
                            // Wraps the stored array as {"c": {}, "au": [...]} so callers receive
                            // the same shape as a server response, the shape in which
                            // cacheObjectAd also looks for "au".
                            JSONObject responseObj = new JSONObject();
                            responseObj.put("c", new JSONObject());
                            responseObj.put("au", responseArrayObj);
                            final JSONObject finalResponseObj = responseObj;
                            new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(finalResponseObj));
                        } catch (Exception e) {
                            new Handler(Looper.getMainLooper()).post(() -> fetchRemote());
                        }
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> fetchRemote());
                    }
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(() -> fetchRemote());
                }
            }


            // A cache hit here is parsed as a whole object, matching what cacheObjectAd stored; a
            // parse failure again yields a null response.
            private void fetchRemote() {
                if (StaticAdHelper.hasValidCache(adUnitId, context)) {
                    AdCaching adCaching = StaticAdHelper.getCachedAd(adUnitId, context);
                    if (adCaching != null) {
                        JSONObject responseObj = null;
                        try {
                            responseObj = new JSONObject(adCaching.getAdUnitIdResponse());
                        } catch (JSONException e) {

                        }
                        callback.onResponse(responseObj);
                        return;
                    }
                }
                Request jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The cache is written before the callback, so it is already in place when
                        // the caller sees the response.
                        cacheObjectAd(response, adUnitId, context);
                        callback.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                }) {
                    public String getBodyString() {
                        try {
                            byte[] body = getBody();
                            return (body != null) ? new String(body, "UTF-8") : null;
                        } catch (Exception e) {
                            return System.currentTimeMillis() + "";
                        }
                    }

                    @Override
                    public byte[] getBody() {
                        return object.toString().getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public String getCacheKey() {
                        // route segments are stripped so all route variants share one cache entry
                        String requestUrl = getUrl();
                        String cacheKey = (requestUrl != null) ? requestUrl.replaceAll("/n/", "").replaceAll("/p/", "").replaceAll("/b/", "").replaceAll("/i/", "").replaceAll("/ao/", "") : requestUrl;
                        cacheKey += " - " + getBodyString();
                        return cacheKey;
                    }


                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        headers.put("authorization", StaticAdHelper.getAuthorizationHeader(authKey));
                        return headers;
                    }
                };
                // Same 2500 ms timeout and single retry as the array request.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        2500,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
            }
        });
        executor.shutdown();

    }
}
