package com.dordelor.ads;

import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.interactive.ScratchCard.ScratchCardData;
import com.dordelor.ads.interstitial.InterstitialAd;

import java.util.Queue;

import org.json.JSONObject;

/**
 * Interstitial made from a fetched JSON response. Every getter returns a value captured by the
 * enclosing callback or its outer objects when the request was set up.
 */
class AdRequest$11$1$4$1 extends InterstitialAd {
    final AdRequest$11$1$4 this$3;
    final JSONObject val$response;

    /**
     * This ad carries no scratch card and no video, so these getters always return null.
     */
    @Override
    public ScratchCardData getScratchCardData() {
        return null;
    }

    AdRequest$11$1$4$1(AdRequest$11$1$4 parent, JSONObject response) {
        this.this$3 = parent;
        this.val$response = response;
    }

    /**
     * Returns the queue instance the enclosing callback holds, not a copy, so it is shared with
     * the fallback path.
     */
    @Override
    public Queue getEventQueue() {
        return this.this$3.val$eventQueue;
    }

    @Override
    public Queue getClickQueue() {
        return this.this$3.val$clickQueue;
    }

    @Override
    public String getImageUrl() {
        return this.this$3.val$imageUrl;
    }

    @Override
    public String getAdName() {
        return this.this$3.this$2.this$1.val$adUnitId;
    }

    @Override
    public String getHtmlString() {
        return this.this$3.val$htmlString;
    }

    @Override
    public FrequencyType getFrequencyType() {
        return this.this$3.val$frequencyType;
    }

    @Override
    public int getFrequencyLimit() {
        return this.this$3.val$frequencyLimit;
    }

    @Override
    public String getClickUrl() {
        return this.this$3.val$clickUrl;
    }

    @Override
    public int getFrequencyMinutes() {
        return this.this$3.val$frequencyMinutes;
    }

    @Override
    public String getAdTypeCode() {
        return this.this$3.val$adTypeCode;
    }

    @Override
    public int getFrequencyCapId() {
        return this.this$3.val$frequencyCapId;
    }

    @Override
    public int getMediaType() {
        return this.this$3.val$mediaType;
    }

    @Override
    public long getSkipTime() {
        return this.this$3.val$skipTime;
    }

    @Override
    public String getAdTypeName() {
        return this.this$3.val$adTypeName;
    }

    /**
     * The downloaded response itself is handed out as the Lottie animation JSON.
     */
    @Override
    public JSONObject getLottieJson() {
        return this.val$response;
    }

    @Override
    public FirebaseCrashlytics getCrashReporter() {
        return this.this$3.this$2.this$1.this$0.crashlytics;
    }

    @Override
    public JSONObject getExtraData() {
        return this.this$3.this$2.this$1.val$adData;
    }

    @Override
    public int getTheme() {
        return this.this$3.this$2.this$1.val$requestCode;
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
