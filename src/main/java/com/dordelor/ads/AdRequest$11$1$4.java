/*
 * Request callback for a Lottie interstitial: it holds the ad properties parsed earlier and waits
 * for the animation JSON to download. A successful response is wrapped together with those
 * properties into a new interstitial and reported as loaded. A failed request reports a final
 * error only when both queues are empty, and otherwise falls back to building the next ad from
 * them.
 */
package com.dordelor.ads;

import com.android.volley.VolleyError;
import com.dordelor.ads.enums.FrequencyType;

import java.util.Queue;

import org.json.JSONObject;

class AdRequest$11$1$4 extends JsonObjectApiRequestCallback {
    final AdRequest$11$1 responseCallback;
    final String adTypeCode;
    final String adTypeName;
    final String clickUrl;
    final Queue clickQueue;
    final Queue eventQueue;
    final boolean fallbackEnabled;
    final int extraValue;
    final FrequencyType frequencyType;
    final int frequencyLimit;
    final int frequencyCapId;
    final int frequencyMinutes;
    final String htmlString;
    final String imageUrl;
    final long skipTime;
    final int mediaType;

    @Override
    public void onStart() {
    }

    /**
     * Parameters are not in field declaration order, so callers must pass arguments by this
     * signature's positions; swapping two same-typed ints such as frequency limit and minutes
     * would still compile.
     */
    AdRequest$11$1$4(AdRequest$11$1 parent, String clickUrl, String imageUrl, int frequencyLimit, FrequencyType frequencyType, int frequencyMinutes,
                     String adTypeName, String adTypeCode, int frequencyCapId, int mediaType, String htmlString, int extraValue,
                     long skipTime, Queue eventQueue, Queue clickQueue, boolean fallbackEnabled) {
        this.responseCallback = parent;
        this.clickUrl = clickUrl;
        this.imageUrl = imageUrl;
        this.frequencyLimit = frequencyLimit;
        this.frequencyType = frequencyType;
        this.frequencyMinutes = frequencyMinutes;
        this.adTypeName = adTypeName;
        this.adTypeCode = adTypeCode;
        this.frequencyCapId = frequencyCapId;
        this.mediaType = mediaType;
        this.htmlString = htmlString;
        this.extraValue = extraValue;
        this.skipTime = skipTime;
        this.eventQueue = eventQueue;
        this.clickQueue = clickQueue;
        this.fallbackEnabled = fallbackEnabled;
    }

    @Override
    public void onError(VolleyError error) {
        // The queues decide between failure and fallback, not the fallback flag; the flag is only
        // forwarded to the builder.
        if (this.eventQueue.isEmpty() && this.clickQueue.isEmpty()) {
            StaticAdHelper.logError(this.responseCallback.campaignsCallback.request.crashlytics, "Example lottie ad failed to download", null, this.responseCallback.campaignsCallback.adUnitId);
            this.responseCallback.campaignsCallback.callback.onAdFailedToLoad("Example lottie ad failed to download");
            return;
        }
        this.responseCallback.campaignsCallback.callback.onAdLoaded(this.responseCallback.campaignsCallback.request.buildInterstitialAd(this.eventQueue, this.clickQueue, this.fallbackEnabled));
    }

    @Override
    public void onResponse(JSONObject response) {
        // Passing this callback lets the new ad read the captured fields lazily rather than
        // copying them.
        this.responseCallback.campaignsCallback.callback.onAdLoaded(new AdRequest$11$1$4$1(this, response));
    }
}
