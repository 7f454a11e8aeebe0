/*
 * Holds one interstitial ad built from a campaign response and hands back each value it was given
 * through getters. Four interactive-game getters each wrap the same interactiveData together with
 * the outer callback's requestCode, which getTheme also returns. Shared state comes from the outer
 * campaigns callback: its adData JSON, its request code, and the request's context and crash
 * reporter. The cached-video getter derives a file path in the app cache directory from the video
 * URI.
 */
package com.dordelor.ads;

import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.interactive.ScratchCard.ScratchCardData;
import com.dordelor.ads.interactive.SlotMachine.SlotMachineData;
import com.dordelor.ads.interactive.SpinTheWheel.SpinTheWheelData;
import com.dordelor.ads.interactive.prediction.PredictionDataNew;
import com.dordelor.ads.interstitial.InterstitialAd;

import java.util.Queue;

import org.json.JSONObject;

/**
 * Interstitial ad whose getters return values captured at construction. Several getters map to
 * differently named fields: getStore returns link, getAdTypeCode returns subType, getHtmlString
 * returns htmlUrl, getFrequencyCapId returns campId, and getAdName returns the outer adUnitId.
 */
class AdRequest$11$1$1 extends InterstitialAd {
    final AdRequest$11$1 responseCallback;
    final String clickUrl;
    final String adImage;
    /**
     * Raw interactive payload, read only by the four getters that build prediction, scratch card,
     * slot machine and spin-the-wheel data.
     */
    final JSONObject interactiveData;
    final int frequencyLimit;
    final FrequencyType frequencyType;
    /**
     * Returned by getFrequencyMinutes; frequencyLimit and frequencyType have their own getters.
     */
    final int cappingMinutes;
    final String adType;
    final String subType;
    final int campId;
    final int mediaType;
    final String htmlUrl;
    final long skipTime;
    final Queue eventQueue;
    final Queue clickQueue;
    /**
     * Parsed video location returned by getVideoUrl; its last path segment names the cached file.
     */
    final Uri videoUri;
    final int displayType;
    /**
     * String form of the video location, used only for the empty check in getCachedVideoUrl.
     */
    final String videoUrl;
    final String adAuthor;
    final String description;
    final String ctaText;
    final String adIcon;
    final String title;
    final String ctaTextColor;
    final String ctaColor;
    final String link;
    final boolean eligible;


    /**
     * Near the end, the parameter order differs from the field order: ctaColor, link,
     * ctaTextColor, then eligible. All three are Strings, so a caller that swaps them still
     * compiles but hands back the wrong colour or store link.
     */
    AdRequest$11$1$1(final AdRequest$11$1 responseCallback, final String clickUrl, final String adImage, final JSONObject interactiveData, final int frequencyLimit, final FrequencyType frequencyType, final int cappingMinutes, final String adType, final String subType, final int campId, final int mediaType, final String htmlUrl, final long skipTime, final Queue eventQueue, final Queue clickQueue, final Uri videoUri, final int displayType, final String videoUrl, final String adAuthor, final String description, final String ctaText, final String adIcon, final String title, final String ctaColor, final String link, final String ctaTextColor, final boolean eligible) {

        this.responseCallback = responseCallback;
        this.clickUrl = clickUrl;
        this.adImage = adImage;
        this.interactiveData = interactiveData;
        this.frequencyLimit = frequencyLimit;
        this.frequencyType = frequencyType;
        this.cappingMinutes = cappingMinutes;
        this.adType = adType;
        this.subType = subType;
        this.campId = campId;
        this.mediaType = mediaType;
        this.htmlUrl = htmlUrl;
        this.skipTime = skipTime;
        this.eventQueue = eventQueue;
        this.clickQueue = clickQueue;
        this.videoUri = videoUri;
        this.displayType = displayType;
        this.videoUrl = videoUrl;
        this.adAuthor = adAuthor;
        this.description = description;
        this.ctaText = ctaText;
        this.adIcon = adIcon;
        this.title = title;
        this.ctaColor = ctaColor;
        this.link = link;
        this.ctaTextColor = ctaTextColor;
        this.eligible = eligible;
    }

    @Override
    public int getMediaType() {
        return this.mediaType;
    }

    @Override
    public PredictionDataNew getPredictionData() {
        // Builds a new PredictionDataNew on each call with nothing cached, so two calls give two
        // distinct objects over the same interactiveData.
        return new PredictionDataNew(this.interactiveData, this.responseCallback.campaignsCallback.requestCode);
    }

    @Override
    public JSONObject getExtraData() {
        // Returns the outer callback's adData object itself, which is shared by every ad that
        // callback builds.
        return this.responseCallback.campaignsCallback.adData;
    }

    @Override
    public ScratchCardData getScratchCardData() {
        return new ScratchCardData(this.interactiveData, this.responseCallback.campaignsCallback.requestCode);
    }

    @Override
    public int getFrequencyMinutes() {
        return this.cappingMinutes;
    }

    @Override
    public long getSkipTime() {
        return this.skipTime;
    }

    @Override
    public SlotMachineData getSlotMachineData() {
        return new SlotMachineData(this.interactiveData, this.responseCallback.campaignsCallback.requestCode);
    }

    @Override
    public SpinTheWheelData getSpinTheWheelData() {
        return new SpinTheWheelData(this.interactiveData, this.responseCallback.campaignsCallback.requestCode);
    }

    @Override
    public String getStore() {
        return this.link;
    }

    @Override
    public String getAdTypeCode() {
        return this.subType;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getAdName() {
        return this.responseCallback.campaignsCallback.adUnitId;
    }

    @Override
    public String getBodyText() {
        return this.description;
    }

    @Override
    public Uri getVideoUrl() {
        return this.videoUri;
    }

    @Override
    public Queue getEventQueue() {
        return this.eventQueue;
    }

    @Override
    public String getAdTypeName() {
        return this.adType;
    }

    @Override
    public String getAdvertiserName() {
        return this.adAuthor;
    }

    @Override
    public Uri getCachedVideoUrl() {
        // An empty videoUrl means there is no video, so there is no cached file to point to.
        if (this.videoUrl.equals("")) {
            return null;
        }
        // Only the last path segment is kept: a videoUri whose path ends in /media/promo.mp4 gives
        // the cache directory followed by /promo.mp4. The method does not check whether the file
        // exists.
        return Uri.parse(this.responseCallback.campaignsCallback.request.context.getCacheDir() + "/" + this.videoUri.getLastPathSegment());
    }

    @Override
    public int getFrequencyCapId() {
        return this.campId;
    }

    @Override
    public String getCtaColor() {
        return this.ctaColor;
    }

    @Override
    public String getCtaTextColor() {
        return this.ctaTextColor;
    }

    @Override
    public String getCtaText() {
        return this.ctaText;
    }

    @Override
    public int getTheme() {
        // The theme is the same requestCode that the interactive data builders above receive.
        return this.responseCallback.campaignsCallback.requestCode;
    }

    @Override
    public Queue getClickQueue() {
        return this.clickQueue;
    }

    @Override
    public FirebaseCrashlytics getCrashReporter() {
        // Crash reporter of the request behind the outer callback, shared across every ad that
        // callback builds.
        return this.responseCallback.campaignsCallback.request.crashlytics;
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
    public String getHtmlString() {
        return this.htmlUrl;
    }

    @Override
    public String getIconUrl() {
        return this.adIcon;
    }

    @Override
    public String getImageUrl() {
        return this.adImage;
    }

    @Override
    public String getClickUrl() {
        return this.clickUrl;
    }
}
