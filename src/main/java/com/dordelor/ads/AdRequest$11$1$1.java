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
 * differently named fields: getStore returns link, getAdTypeCode returns channelId, getHtmlString
 * returns str, getFrequencyCapId returns campId, and getAdName returns the outer adUnitId.
 */
class AdRequest$11$1$1 extends InterstitialAd {
    final AdRequest$11$1 this$2;
    final String val$clickUrl;
    final String val$adImage;
    final JSONObject val$interactiveData;
    final int val$frequencyLimit;
    final FrequencyType val$frequencyType;
    final int val$cappingMinutes;
    final String val$adType;
    final String val$channelId;
    final int val$campId;
    final int val$mediaType;
    final String val$str;
    final long val$skipTime;
    final Queue val$eventQueue;
    final Queue val$clickQueue;
    final Uri val$videoUri;
    final int val$i;
    final String val$videoUrl;
    final String val$adAuthor;
    final String val$description;
    final String val$cta1;
    final String val$adIcon;
    final String val$title;
    final String val$ctaTextColor;
    final String val$ctaColor;
    final String val$link;
    final boolean val$flag;


    /**
     * Near the end, parameter order differs from field order: ctaColor, link, then ctaTextColor.
     * Positional callers must follow the parameter list.
     */
    AdRequest$11$1$1(final AdRequest$11$1 this$2, final String val$clickUrl, final String val$adImage, final JSONObject val$interactiveData, final int val$frequencyLimit, final FrequencyType val$frequencyType, final int val$cappingMinutes, final String val$adType, final String val$channelId, final int val$campId, final int val$mediaType, final String val$str, final long val$skipTime, final Queue val$eventQueue, final Queue val$clickQueue, final Uri val$videoUri, final int val$i, final String val$videoUrl, final String val$adAuthor, final String val$description, final String val$cta1, final String val$adIcon, final String val$title, final String val$ctaColor, final String val$link, final String val$ctaTextColor, final boolean val$flag) {

        this.this$2 = this$2;
        this.val$clickUrl = val$clickUrl;
        this.val$adImage = val$adImage;
        this.val$interactiveData = val$interactiveData;
        this.val$frequencyLimit = val$frequencyLimit;
        this.val$frequencyType = val$frequencyType;
        this.val$cappingMinutes = val$cappingMinutes;
        this.val$adType = val$adType;
        this.val$channelId = val$channelId;
        this.val$campId = val$campId;
        this.val$mediaType = val$mediaType;
        this.val$str = val$str;
        this.val$skipTime = val$skipTime;
        this.val$eventQueue = val$eventQueue;
        this.val$clickQueue = val$clickQueue;
        this.val$videoUri = val$videoUri;
        this.val$i = val$i;
        this.val$videoUrl = val$videoUrl;
        this.val$adAuthor = val$adAuthor;
        this.val$description = val$description;
        this.val$cta1 = val$cta1;
        this.val$adIcon = val$adIcon;
        this.val$title = val$title;
        this.val$ctaColor = val$ctaColor;
        this.val$link = val$link;
        this.val$ctaTextColor = val$ctaTextColor;
        this.val$flag = val$flag;
    }

    @Override
    public int getMediaType() {
        return this.val$mediaType;
    }

    @Override
    public PredictionDataNew getPredictionData() {
        return new PredictionDataNew(this.val$interactiveData, this.this$2.this$1.val$requestCode);
    }

    @Override
    public JSONObject getExtraData() {
        return this.this$2.this$1.val$adData;
    }

    @Override
    public ScratchCardData getScratchCardData() {
        return new ScratchCardData(this.val$interactiveData, this.this$2.this$1.val$requestCode);
    }

    @Override
    public int getFrequencyMinutes() {
        return this.val$cappingMinutes;
    }

    @Override
    public long getSkipTime() {
        return this.val$skipTime;
    }

    @Override
    public SlotMachineData getSlotMachineData() {
        return new SlotMachineData(this.val$interactiveData, this.this$2.this$1.val$requestCode);
    }

    @Override
    public SpinTheWheelData getSpinTheWheelData() {
        return new SpinTheWheelData(this.val$interactiveData, this.this$2.this$1.val$requestCode);
    }

    @Override
    public String getStore() {
        return this.val$link;
    }

    @Override
    public String getAdTypeCode() {
        return this.val$channelId;
    }

    @Override
    public String getTitle() {
        return this.val$title;
    }

    @Override
    public String getAdName() {
        return this.this$2.this$1.val$adUnitId;
    }

    @Override
    public String getBodyText() {
        return this.val$description;
    }

    @Override
    public Uri getVideoUrl() {
        return this.val$videoUri;
    }

    @Override
    public Queue getEventQueue() {
        return this.val$eventQueue;
    }

    @Override
    public String getAdTypeName() {
        return this.val$adType;
    }

    @Override
    public String getAdvertiserName() {
        return this.val$adAuthor;
    }

    @Override
    public Uri getCachedVideoUrl() {
        if (this.val$videoUrl.equals("")) {
            return null;
        }
        return Uri.parse(this.this$2.this$1.this$0.context.getCacheDir() + "/" + this.val$videoUri.getLastPathSegment());
    }

    @Override
    public int getFrequencyCapId() {
        return this.val$campId;
    }

    @Override
    public String getCtaColor() {
        return this.val$ctaColor;
    }

    @Override
    public String getCtaTextColor() {
        return this.val$ctaTextColor;
    }

    @Override
    public String getCtaText() {
        return this.val$cta1;
    }

    @Override
    public int getTheme() {
        return this.this$2.this$1.val$requestCode;
    }

    @Override
    public Queue getClickQueue() {
        return this.val$clickQueue;
    }

    @Override
    public FirebaseCrashlytics getCrashReporter() {
        return this.this$2.this$1.this$0.crashlytics;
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
    public String getHtmlString() {
        return this.val$str;
    }

    @Override
    public String getIconUrl() {
        return this.val$adIcon;
    }

    @Override
    public String getImageUrl() {
        return this.val$adImage;
    }

    @Override
    public String getClickUrl() {
        return this.val$clickUrl;
    }
}
