package com.dordelor.ads;

import com.android.volley.VolleyError;
import com.dordelor.ads.enums.FrequencyType;

import java.util.Queue;

import org.json.JSONObject;

/**
 * Callback for the Lottie JSON request. On success it wraps the response in an interstitial
 * carrying the captured ad settings. On error it uses the same queue fallback as the other
 * loaders.
 */
class AdRequest$11$1$4 extends JsonObjectApiRequestCallback {
    final AdRequest$11$1 this$2;
    final String val$adTypeCode;
    final String val$adTypeName;
    final String val$clickUrl;
    final Queue val$clickQueue;
    final Queue val$eventQueue;
    final boolean val$fallbackEnabled;
    final int val$extraValue;
    final FrequencyType val$frequencyType;
    final int val$frequencyLimit;
    final int val$frequencyCapId;
    final int val$frequencyMinutes;
    final String val$htmlString;
    final String val$imageUrl;
    final long val$skipTime;
    final int val$mediaType;

    /**
     * Nothing needs to happen when the request starts.
     */
    @Override
    public void onStart() {
    }

    AdRequest$11$1$4(AdRequest$11$1 parent, String clickUrl, String imageUrl, int frequencyLimit, FrequencyType frequencyType, int frequencyMinutes,
                     String adTypeName, String adTypeCode, int frequencyCapId, int mediaType, String htmlString, int extraValue,
                     long skipTime, Queue eventQueue, Queue clickQueue, boolean fallbackEnabled) {
        this.this$2 = parent;
        this.val$clickUrl = clickUrl;
        this.val$imageUrl = imageUrl;
        this.val$frequencyLimit = frequencyLimit;
        this.val$frequencyType = frequencyType;
        this.val$frequencyMinutes = frequencyMinutes;
        this.val$adTypeName = adTypeName;
        this.val$adTypeCode = adTypeCode;
        this.val$frequencyCapId = frequencyCapId;
        this.val$mediaType = mediaType;
        this.val$htmlString = htmlString;
        this.val$extraValue = extraValue;
        this.val$skipTime = skipTime;
        this.val$eventQueue = eventQueue;
        this.val$clickQueue = clickQueue;
        this.val$fallbackEnabled = fallbackEnabled;
    }

    @Override
    public void onError(VolleyError error) {
        // Both queues empty means no other ad is left to try, so the error is logged and reported.
        // Otherwise a replacement built from the queues is reported as loaded instead of the
        // error.
        if (this.val$eventQueue.isEmpty() && this.val$clickQueue.isEmpty()) {
            StaticAdHelper.logError(this.this$2.this$1.this$0.crashlytics, "Example lottie ad failed to download", null, this.this$2.this$1.val$adUnitId);
            this.this$2.this$1.val$callback.onAdFailedToLoad("Example lottie ad failed to download");
            return;
        }
        this.this$2.this$1.val$callback.onAdLoaded(this.this$2.this$1.this$0.buildInterstitialAd(this.val$eventQueue, this.val$clickQueue, this.val$fallbackEnabled));
    }

    @Override
    public void onResponse(JSONObject response) {
        // Only a successful response produces the ad, so a Lottie interstitial always has its
        // JSON.
        this.this$2.this$1.val$callback.onAdLoaded(new AdRequest$11$1$4$1(this, response));
    }
}
