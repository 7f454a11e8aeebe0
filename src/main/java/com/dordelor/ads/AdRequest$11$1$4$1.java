/*
 * Interstitial ad built from a downloaded Lottie JSON response, with every property read on demand
 * from the callback that created it. Ad fields come from the values that callback captured, while
 * identity and crash reporting come from further up its parent chain. The response itself is
 * exposed as the animation JSON. Scratch card data and both video URIs are always null.
 */
package com.dordelor.ads;

import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.interactive.ScratchCard.ScratchCardData;
import com.dordelor.ads.interstitial.InterstitialAd;

import java.util.Queue;

import org.json.JSONObject;

class AdRequest$11$1$4$1 extends InterstitialAd {
    final AdRequest$11$1$4 layoutCallback;
    final JSONObject response;

    @Override
    public ScratchCardData getScratchCardData() {
        return null;
    }

    AdRequest$11$1$4$1(AdRequest$11$1$4 parent, JSONObject response) {
        this.layoutCallback = parent;
        this.response = response;
    }

    /**
     * Returns the same queue object the callback holds, not a copy, so entries taken through one
     * holder are gone for the other.
     */
    @Override
    public Queue getEventQueue() {
        return this.layoutCallback.eventQueue;
    }

    @Override
    public Queue getClickQueue() {
        return this.layoutCallback.clickQueue;
    }

    @Override
    public String getImageUrl() {
        return this.layoutCallback.imageUrl;
    }

    /**
     * The ad unit id, not a separate display name, serves as the ad name.
     */
    @Override
    public String getAdName() {
        return this.layoutCallback.responseCallback.campaignsCallback.adUnitId;
    }

    @Override
    public String getHtmlString() {
        return this.layoutCallback.htmlString;
    }

    @Override
    public FrequencyType getFrequencyType() {
        return this.layoutCallback.frequencyType;
    }

    @Override
    public int getFrequencyLimit() {
        return this.layoutCallback.frequencyLimit;
    }

    @Override
    public String getClickUrl() {
        return this.layoutCallback.clickUrl;
    }

    @Override
    public int getFrequencyMinutes() {
        return this.layoutCallback.frequencyMinutes;
    }

    @Override
    public String getAdTypeCode() {
        return this.layoutCallback.adTypeCode;
    }

    @Override
    public int getFrequencyCapId() {
        return this.layoutCallback.frequencyCapId;
    }

    @Override
    public int getMediaType() {
        return this.layoutCallback.mediaType;
    }

    @Override
    public long getSkipTime() {
        return this.layoutCallback.skipTime;
    }

    @Override
    public String getAdTypeName() {
        return this.layoutCallback.adTypeName;
    }

    /**
     * The whole response body, exactly as received, is returned as the Lottie animation.
     */
    @Override
    public JSONObject getLottieJson() {
        return this.response;
    }

    @Override
    public FirebaseCrashlytics getCrashReporter() {
        return this.layoutCallback.responseCallback.campaignsCallback.request.crashlytics;
    }

    @Override
    public JSONObject getExtraData() {
        return this.layoutCallback.responseCallback.campaignsCallback.adData;
    }

    /**
     * The theme is taken from the request code of the campaign callback.
     */
    @Override
    public int getTheme() {
        return this.layoutCallback.responseCallback.campaignsCallback.requestCode;
    }

    @Override
    public Uri getVideoUrl() {
        return null;
    }

    @Override
    public Uri getCachedVideoUrl() {
        return null;
    }
}
