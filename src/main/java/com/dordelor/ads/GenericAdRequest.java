/*
 * Handles the JSON response of a generic ad load. Start and error events are logged, errors are
 * forwarded to the GenericAdCallback, and a response is read by looking up the array stored under
 * each ad id that AdRequest extracts from requestData, with a missing key caught.
 */
package com.dordelor.ads;

import android.util.Log;

import com.android.volley.VolleyError;
import com.dordelor.ads.genericAds.GenericAdCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GenericAdRequest extends JsonObjectApiRequestCallback {

    /**
     * All three fields must be set before the request runs, because the callbacks dereference
     * them.
     */
    GenericAdCallback genericCallback;
    AdRequest adRequest;
    JSONObject requestData;

    @Override
    public void onStart() {
        Log.e("xxGenericxx", "Loading generic ads data!!!!");
    }

    @Override
    public void onError(VolleyError error) {
        Log.d("xxOnError", error + "");
        genericCallback.onAdFailedToLoad("Failed to load : Acme Native " + error);
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.e("xxGenericxx", response.toString());
        ArrayList<String> keys = adRequest.getAdIds(requestData);
        for(String key : keys){
            JSONArray idStack = null;
            try{
                idStack = response.getJSONArray(key);
            }catch (JSONException e){
            }
        }
    }

}
