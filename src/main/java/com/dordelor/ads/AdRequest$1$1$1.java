package com.dordelor.ads;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.nativeAd.MediaContent;
import com.dordelor.ads.nativeAd.NativeAd;

import java.util.Queue;

import org.json.JSONObject;

/**
 * Native ad built from one parsed t=1 response item. Every getter returns a value captured at
 * construction. The exceptions are the payload, which is read from the outer request, and the two
 * queues, which are passed in and returned as they are.
 */
class AdRequest$1$1$1 extends NativeAd {
    final NativeAdRequestCallback this$1;
    final int val$campaignId;
    final String val$adTitle;
    final String val$adUnitId;
    final String val$adSubTitle;
    final String val$adText;
    final String val$adImage;
    final String val$ctaUrl;
    final String val$adName;
    final Double val$price;
    final String val$sellerName;
    final String val$reserved;
    final String val$adType;
    final String val$handlerUrl;
    final String val$videoUrl;
    final int val$mediaType;
    final String val$adDetailUrl;
    final Queue val$eventQueue;
    final Queue val$clickQueue;
    final boolean val$flag;
    final int val$frequencyLimit;
    final FrequencyType val$frequencyType;
    final int val$frequencyCapMinutes;


    /**
     * Argument positions matter here. The caller passes the image URL in the adUnitId slot, the
     * regular ad queue as eventQueue and the dummy queue as clickQueue. The trailing flag is the
     * eligibility result, which isClickable returns.
     */
    AdRequest$1$1$1(final NativeAdRequestCallback this$1, final Context context, final int campaignId, final String adTitle, final String adUnitId, final String adSubTitle, final String adText, final String adImage, final String ctaUrl, final String adName, final Double price, final String sellerName, final String reserved, final String adType, final String handlerUrl, final String videoUrl, final int mediaType, final String adDetailUrl, final Queue eventQueue, final Queue clickQueue, final int frequencyLimit, final FrequencyType frequencyType, final int frequencyCapMinutes, final boolean b) {
        super(context);

        this.this$1 = this$1;
        this.val$campaignId = campaignId;
        this.val$adTitle = adTitle;
        this.val$adUnitId = adUnitId;
        this.val$adSubTitle = adSubTitle;
        this.val$adText = adText;
        this.val$adImage = adImage;
        this.val$ctaUrl = ctaUrl;
        this.val$adName = adName;
        this.val$price = price;
        this.val$sellerName = sellerName;
        this.val$reserved = reserved;
        this.val$adType = adType;
        this.val$handlerUrl = handlerUrl;
        this.val$videoUrl = videoUrl;
        this.val$mediaType = mediaType;
        this.val$adDetailUrl = adDetailUrl;
        this.val$eventQueue = eventQueue;
        this.val$clickQueue = clickQueue;
        this.val$frequencyLimit = frequencyLimit;
        this.val$frequencyType = frequencyType;
        this.val$frequencyCapMinutes = frequencyCapMinutes;
        this.val$flag = b;
    }

    @Override
    public String getAdUnitId() {
        return this.val$adUnitId;
    }

    @Override
    public JSONObject getPayload() {
        // Returns the outer request data itself. The server body is built from a string copy of
        // it, so this object carries none of the request fields added there.
        return this.this$1.requestData;
    }

    @Override
    public int getCappingMinutes() {
        return this.val$frequencyCapMinutes;
    }

    @Override
    public double getRevenue() {
        // Unboxes the price. The shown caller always supplies a value, 0.0 when the response has
        // none.
        return this.val$price;
    }

    @Override
    public String getHeadline() {
        return this.val$sellerName;
    }

    @Override
    public Queue getEventQueue() {
        return this.val$eventQueue;
    }

    @Override
    public boolean isClickable() {
        return this.val$flag;
    }

    @Override
    public String getAdType() {
        return this.val$adType;
    }

    @Override
    public String getAdId() {
        // This is the outer request's ad unit id. getAdUnitId instead returns the value captured
        // from the response.
        return this.this$1.adUnitId;
    }

    @Override
    public String getAdName() {
        return this.val$adName;
    }

    @Override
    public String getAdDescription() {
        return this.val$adSubTitle;
    }

    @Override
    public String getAdImageUrl() {
        return this.val$adImage;
    }

    @Override
    public int getCampaignId() {
        return this.val$campaignId;
    }

    @Override
    public String getClickUrl() {
        return this.val$ctaUrl;
    }

    @Override
    public Queue getTrackingQueue() {
        return this.val$clickQueue;
    }

    @Override
    public FirebaseCrashlytics getCrashlytics() {
        return this.this$1.adRequest.crashlytics;
    }

    @Override
    public int getFrequencyLimit() {
        return this.val$frequencyLimit;
    }

    @Override
    public FrequencyType getFrequencyType() {
        return this.val$frequencyType;
    }

    @Override
    public String getAdTitle() {
        return this.val$adTitle;
    }

    @Override
    public String getAdSubtitle() {
        return this.val$adText;
    }

    @Override
    public MediaContent getMediaContent() {
        // Builds a new media object on each call. It reads this ad's captured video URL, media
        // type and image URL.
        return new AdRequest$1$1$1$1(this);
    }
}
