/*
 * Represents a single native ad whose values are fixed at construction and returned by getters. A
 * few values come from the outer request callback instead: the request payload, the callback's ad
 * unit ID and the crash reporter. Several getters read fields with different names, so a getter's
 * name does not tell which field it returns. Media details are exposed through a new
 * AdRequest$1$1$1$1 built on each getMediaContent call, and that object reads this ad's fields
 * directly.
 */
package com.dordelor.ads;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.nativeAd.MediaContent;
import com.dordelor.ads.nativeAd.NativeAd;

import java.util.Queue;

import org.json.JSONObject;

class AdRequest$1$1$1 extends NativeAd {
    /**
     * Outer request callback, used for the payload, the ad ID and the crash reporter, so every ad
     * built by the same callback shares those values.
     */
    final NativeAdRequestCallback outer;
    final int campaignId;
    final String adTitle;
    final String adUnitId;
    final String adSubTitle;
    final String adText;
    final String adImage;
    final String ctaUrl;
    final String adName;
    final Double price;
    final String sellerName;
    final String reserved;
    final String adType;
    final String handlerUrl;
    final String videoUrl;
    final int mediaType;
    final String adDetailUrl;
    final Queue eventQueue;
    final Queue clickQueue;
    final boolean eligible;
    final int frequencyLimit;
    final FrequencyType frequencyType;
    /**
     * Returned by getCappingMinutes. frequencyLimit and frequencyType are returned unchanged by
     * their own getters.
     */
    final int frequencyCapMinutes;


    AdRequest$1$1$1(final NativeAdRequestCallback outer, final Context context, final int campaignId, final String adTitle, final String adUnitId, final String adSubTitle, final String adText, final String adImage, final String ctaUrl, final String adName, final Double price, final String sellerName, final String reserved, final String adType, final String handlerUrl, final String videoUrl, final int mediaType, final String adDetailUrl, final Queue eventQueue, final Queue clickQueue, final int frequencyLimit, final FrequencyType frequencyType, final int frequencyCapMinutes, final boolean eligible) {
        // Java requires the superclass constructor to run first, so the context is passed up
        // before any field is set.
        super(context);

        this.outer = outer;
        this.campaignId = campaignId;
        this.adTitle = adTitle;
        this.adUnitId = adUnitId;
        this.adSubTitle = adSubTitle;
        this.adText = adText;
        this.adImage = adImage;
        this.ctaUrl = ctaUrl;
        this.adName = adName;
        this.price = price;
        this.sellerName = sellerName;
        this.reserved = reserved;
        this.adType = adType;
        this.handlerUrl = handlerUrl;
        this.videoUrl = videoUrl;
        this.mediaType = mediaType;
        this.adDetailUrl = adDetailUrl;
        this.eventQueue = eventQueue;
        this.clickQueue = clickQueue;
        this.frequencyLimit = frequencyLimit;
        this.frequencyType = frequencyType;
        this.frequencyCapMinutes = frequencyCapMinutes;
        this.eligible = eligible;
    }

    @Override
    public String getAdUnitId() {
        return this.adUnitId;
    }

    @Override
    public JSONObject getPayload() {
        // Returns the outer callback's JSONObject reference with no copy made here, so a change
        // made through one ad shows in every ad sharing that callback.
        return this.outer.requestData;
    }

    @Override
    public int getCappingMinutes() {
        return this.frequencyCapMinutes;
    }

    @Override
    public double getRevenue() {
        // The Double field is auto-unboxed, so a null price throws NullPointerException here.
        return this.price;
    }

    @Override
    public String getHeadline() {
        // The headline comes from sellerName, not from adTitle.
        return this.sellerName;
    }

    @Override
    public Queue getEventQueue() {
        return this.eventQueue;
    }

    @Override
    public boolean isClickable() {
        return this.eligible;
    }

    @Override
    public String getAdType() {
        return this.adType;
    }

    @Override
    public String getAdId() {
        // Uses the outer callback's adUnitId, while getAdUnitId returns this ad's own adUnitId
        // field, and the two can differ.
        return this.outer.adUnitId;
    }

    @Override
    public String getAdName() {
        return this.adName;
    }

    @Override
    public String getAdDescription() {
        // The description comes from adSubTitle, while getAdSubtitle below returns adText.
        return this.adSubTitle;
    }

    @Override
    public String getAdImageUrl() {
        return this.adImage;
    }

    @Override
    public int getCampaignId() {
        return this.campaignId;
    }

    @Override
    public String getClickUrl() {
        return this.ctaUrl;
    }

    @Override
    public Queue getTrackingQueue() {
        return this.clickQueue;
    }

    @Override
    public FirebaseCrashlytics getCrashlytics() {
        return this.outer.adRequest.crashlytics;
    }

    @Override
    public int getFrequencyLimit() {
        return this.frequencyLimit;
    }

    @Override
    public FrequencyType getFrequencyType() {
        return this.frequencyType;
    }

    @Override
    public String getAdTitle() {
        return this.adTitle;
    }

    @Override
    public String getAdSubtitle() {
        return this.adText;
    }

    @Override
    public MediaContent getMediaContent() {
        // Builds a new MediaContent on every call; it holds this ad and reads videoUrl, adUnitId
        // and mediaType from it when asked.
        return new AdRequest$1$1$1$1(this);
    }
}
