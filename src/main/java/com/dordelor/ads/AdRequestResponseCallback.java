/*
 * Passes a JSON object API response to an AdLoadCallback: an empty object counts as no fill, any
 * other object is delivered as loaded, and a request error becomes a failure.
 */
package com.dordelor.ads;

import com.android.volley.VolleyError;

import org.json.JSONObject;

class AdRequestResponseCallback extends JsonObjectApiRequestCallback{
    AdLoadCallback callback;

    @Override
    public void onStart() {

    }

    @Override
    public void onError(VolleyError error) {
        callback.onAdFailedToLoad("Api Error : Zenith");
    }

    @Override
    public void onResponse(JSONObject response) {

        // response.length() does not throw, so this catch only sees exceptions thrown inside
        // callback.onAdLoaded, which are then reported as a parsing failure.
        try {
            if (response.length()==0){
                callback.onAdFailedToLoad("No Fill : Zenith");
                return;
            }

            callback.onAdLoaded(response);
        }catch (Exception e){
            callback.onAdFailedToLoad("Error Parsing : Zenith");
        }
    }

}
