/*
 * Callback for the Lottie JSON download of an interstitial. It holds the ad values captured for
 * the request, and on a response it wraps the JSON in an AdRequest$5$4$1 that reads those values
 * back through this object. On an error it falls back to an ad built from the two queues, or fails
 * if both are empty. onStart does nothing.
 */
package com.dordelor.ads;

import com.android.volley.VolleyError;
import com.dordelor.ads.enums.FrequencyType;

import java.util.Queue;

import org.json.JSONObject;

class AdRequest$5$4 extends JsonObjectApiRequestCallback {
    final AdRequest$5 this$1;
    final String val$clickUrl;
    final String val$imageUrl;
    final int val$frequencyCap;
    final FrequencyType val$frequencyType;
    final int val$frequencyMinutes;
    final String val$adType;
    final String val$type;
    final int val$campaignId;
    final int val$mediaType;
    final String val$htmlString;
    final int val$extraInt;
    final long val$skipTime;
    final Queue val$fallbackQueue;
    final Queue val$rsQueue;
    final boolean val$rsVar;

    @Override
    public void onResponse(JSONObject response)
    {
        // A new ad is delivered for each response without checking its content, so an empty JSON
        // object is still passed on.
        this$1.val$callback.onAdLoaded(new AdRequest$5$4$1(this, response));
    }

    @Override
    public void onError(VolleyError error)
    {
        // Either queue being non-empty is enough to avoid the failure path.
        if (val$fallbackQueue.isEmpty() && val$rsQueue.isEmpty())
        {
            StaticAdHelper.logError(this$1.this$0.crashlytics, "Acme lottie ad failed to download", null, this$1.val$adName);
            this$1.val$callback.onAdFailedToLoad("Acme lottie ad failed to download");
        } else
        {
            this$1.val$callback.onAdLoaded(this$1.this$0.createInterstitialAd(val$fallbackQueue, val$rsQueue, val$rsVar));
        }
    }

    @Override
    public void onStart()
    {
    }

    /**
     * Values are stored for AdRequest$5$4$1 to read later; the queues are kept by reference, not
     * copied.
     */
    AdRequest$5$4(AdRequest$5 outer, String clickUrl, String imageUrl, int frequencyCap, FrequencyType frequencyType,
            int frequencyMinutes, String adType, String type, int campaignId, int mediaType, String htmlString,
            int extraInt, long skipTime, Queue fallbackQueue, Queue rsQueue, boolean rsVar)
    {
        super();
        this$1 = outer;
        val$clickUrl = clickUrl;
        val$imageUrl = imageUrl;
        val$frequencyCap = frequencyCap;
        val$frequencyType = frequencyType;
        val$frequencyMinutes = frequencyMinutes;
        val$adType = adType;
        val$type = type;
        val$campaignId = campaignId;
        val$mediaType = mediaType;
        val$htmlString = htmlString;
        val$extraInt = extraInt;
        val$skipTime = skipTime;
        val$fallbackQueue = fallbackQueue;
        val$rsQueue = rsQueue;
        val$rsVar = rsVar;
    }
}
