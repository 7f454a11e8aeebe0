/*
 * Once the rejected campaigns are known, builds the request body for one interstitial ad unit and
 * posts it, sending the response to an AdRequest$11$1 bound to this object. The body starts as a
 * copy of adData and gains the ad unit array, the rejected campaigns, the device and advertising
 * ids and the rejected questions. The endpoint uses one of the request's server hosts, chosen at
 * random.
 */
package com.dordelor.ads;

import com.dordelor.ads.interstitial.InterstitialAdLoadCallback;
import com.dordelor.ads.utils.DBHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InterstitialCampaignsCallback implements DBHandler.RejectedCampaignsCallback {
    final AdRequest request;
    final InterstitialAdLoadCallback callback;
    final String adUnitId;
    final int requestCode;
    final JSONObject adData;

    InterstitialCampaignsCallback(AdRequest request, InterstitialAdLoadCallback callback, String adUnitId, int requestCode,
            JSONObject adData) {
        this.request = request;
        this.callback = callback;
        this.adUnitId = adUnitId;
        this.requestCode = requestCode;
        this.adData = adData;
    }

    @Override
    public void onCampaignsReceived(JSONArray rejectedCampaigns) {
        AdRequest$11$1 responseCallback = new AdRequest$11$1(this);
        JSONObject body = new JSONObject();

        try {
            // Parsing the string form gives a separate object, so adData itself is not changed; if
            // parsing fails, as it does when adData is null and the text is "null", the empty body
            // is kept.
            body = new JSONObject("" + String.valueOf(adData));
        } catch (Exception e) {
        }

        JSONArray adArray = new JSONArray();

        try {
            JSONObject adUnit = new JSONObject();
            adUnit.put("id", adUnitId);
            adArray.put(adUnit);
        } catch (Exception e) {
        }

        try {
            // Put failures are ignored, so the request is still sent with whatever was added
            // before the failure.
            body.put("adArray", adArray);
            body.put("rejCamp", rejectedCampaigns);
            body.put("deviceId", StaticAdHelper.getDeviceId(request.context));
            body.put("advertId", StaticAdHelper.advertisingId);
            body.put("rejQues", StaticAdHelper.getRejectedQuestions(request.context));
        } catch (JSONException e) {
        }

        // Math.random() is below 1, so the truncated index always lies within serverHosts; with
        // three hosts, 0.7 gives index 2.
        new LoadAdApiRequest().loadArrayAds(request.context,
                StaticAdHelper.getServerUrl() + "amAds/ad/" + request.serverHosts[(int) (Math.random() * request.serverHosts.length)]
                + "/client/getAdForAdUnit", body, adUnitId, responseCallback);
    }
}
