package com.dordelor.ads;

import android.content.Context;

import com.dordelor.ads.nativeAd.NativeAdLoadCallback;
import com.dordelor.ads.utils.DBHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Once rejected campaigns are known, builds the request body and posts it to a randomly chosen
 * server host.
 */
class AdRequest$1 implements DBHandler.RejectedCampaignsCallback {
    NativeAdLoadCallback adLoadCallback;
    String adUnitId;
    JSONObject requestData;
    AdRequest adRequest;

    @Override
    public void onCampaignsReceived(final JSONArray jsonArray) {
        final AdRequest$1$1 jsonArrayApiRequestCallback = new AdRequest$1$1(this);
        JSONObject jsonObject2 = new JSONObject();
        try {
            // Round-trips requestData through its string form so the puts below go to a copy. A
            // null requestData becomes the text null, which fails to parse and leaves an empty
            // object.
            jsonObject2 = new JSONObject("" + this.requestData);
        }
        catch (Exception ex) {}
        final JSONArray jsonArray2 = new JSONArray();
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", this.adUnitId);
            jsonArray2.put(jsonObject);
        }
        catch (Exception ex2) {}
        final JSONObject jsonObject3 = jsonObject2;
        try {
            jsonObject3.put("adArray", jsonArray2);
            jsonObject3.put("rejCamp", jsonArray);
            jsonObject3.put("deviceId", StaticAdHelper.getDeviceId(this.adRequest.context));
            jsonObject3.put("advertId", StaticAdHelper.advertisingId);
        }
        catch (JSONException ex3) {
            StaticAdHelper.reportError(this.adRequest.crashlytics, ex3.getMessage(), null, this.adUnitId);
        }
        final LoadAdApiRequest loadAdApiRequest = new LoadAdApiRequest();
        final Context context = this.adRequest.context;
        final StringBuilder sb = new StringBuilder();
        sb.append("https://adserver.example/amAds/ad/");
        // Pick one of the server hosts at random
        sb.append(this.adRequest.serverHosts[(int)(Math.random() * this.adRequest.serverHosts.length)]);
        sb.append("/client/getAdForAdUnit");
        final String string = sb.toString();
        loadAdApiRequest.loadAd(context, string, jsonObject3, this.adUnitId, jsonArrayApiRequestCallback);
    }
}
