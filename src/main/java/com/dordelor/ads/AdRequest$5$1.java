/*
 * Presents one interstitial ad by answering each InterstitialAd getter from values captured at
 * construction or from the enclosing AdRequest$5 instance this$1. Plain getters return stored
 * values unchanged. The prediction, scratch card, slot machine and spin-the-wheel getters build a
 * new data object from the same JSON and theme on every call. getCachedVideoUri derives a file
 * location in the app cache directory from the video URI, and no getter changes any state.
 */
package com.dordelor.ads;

import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.interactive.ScratchCard.ScratchCardData;
import com.dordelor.ads.interactive.SlotMachine.SlotMachineData;
import com.dordelor.ads.interactive.SpinTheWheel.SpinTheWheelData;
import com.dordelor.ads.interactive.prediction.PredictionData;
import com.dordelor.ads.interstitial.InterstitialAd;

import java.util.Queue;

import org.json.JSONObject;

/**
 * currentTheme, impressionData, adName, description and label are read through this$1 on each call
 * instead of being stored here.
 */
class AdRequest$5$1 extends InterstitialAd {
    final AdRequest$5 this$1;
    final String val$adType;
    final int val$campaignId;
    final String val$clickUrl;
    final String val$ctaColor;
    final String val$ctaText;
    final String val$ctaTextColor;
    final Queue val$fallbackQueue;
    final int val$frequencyCap;
    final FrequencyType val$frequencyType;
    final String val$htmlString;
    final String val$imageUrl;
    final JSONObject val$interstitialJsonData;
    final int val$mediaType;
    final Queue val$rsQueue;
    final boolean val$rsVar;
    final String val$type;
    final Uri val$videoUri;
    final int val$frequencyMinutes;
    final long val$skipTime;
    final int val$extraInt;
    final String val$videoUrl;
    final String val$advertiserName;
    final String val$bodyText;
    final String val$iconUrl;
    final String val$title;
    final String val$store;

    @Override
    public PredictionData getPredictionData()
    {
        // A new PredictionData is made on each call from the ad JSON and current theme, then given
        // the request's description and label, so changes to one returned object do not carry over
        // to later calls.
        PredictionData p = new PredictionData(val$interstitialJsonData, this$1.val$currentTheme);
        p.setDescription(this$1.val$description);
        p.setLabel(this$1.val$label);
        return p;
    }

    @Override
    public String getCtaTextColor()
    {
        return val$ctaTextColor;
    }

    @Override
    public int getCampaignId()
    {
        return val$campaignId;
    }

    @Override
    public FirebaseCrashlytics getCrashlytics()
    {
        // Crashlytics comes from the AdRequest two levels out (this$1.this$0), so it is the same
        // instance the request code logs to.
        return this$1.this$0.crashlytics;
    }

    @Override
    public int getCurrentTheme()
    {
        return this$1.val$currentTheme;
    }

    @Override
    public JSONObject getImpressionData()
    {
        return this$1.val$impressionData;
    }

    @Override
    public int getFrequencyCap()
    {
        return val$frequencyCap;
    }

    @Override
    public FrequencyType getFrequencyType()
    {
        return val$frequencyType;
    }

    @Override
    public String getHtmlString()
    {
        return val$htmlString;
    }

    @Override
    public String getImageUrl()
    {
        return val$imageUrl;
    }

    @Override
    public String getClickUrl()
    {
        return val$clickUrl;
    }

    @Override
    public int getMediaType()
    {
        return val$mediaType;
    }

    @Override
    public String getCtaText()
    {
        return val$ctaText;
    }

    @Override
    public String getCtaColor()
    {
        return val$ctaColor;
    }

    @Override
    public String getAdType()
    {
        return val$adType;
    }

    @Override
    public String getAdName()
    {
        return this$1.val$adName;
    }

    @Override
    public String getTitle()
    {
        return val$title;
    }

    @Override
    public String getStore()
    {
        return val$store;
    }

    @Override
    public ScratchCardData getScratchCardData()
    {
        // Like the other interactive getters, this builds a fresh object from
        // val$interstitialJsonData each time, so a caller that needs one instance should keep the
        // result.
        return new ScratchCardData(val$interstitialJsonData, this$1.val$currentTheme);
    }

    @Override
    public int getFrequencyMinutes()
    {
        return val$frequencyMinutes;
    }

    @Override
    public SlotMachineData getSlotMachineData()
    {
        return new SlotMachineData(val$interstitialJsonData, this$1.val$currentTheme);
    }

    @Override
    public SpinTheWheelData getSpinTheWheelData()
    {
        return new SpinTheWheelData(val$interstitialJsonData, this$1.val$currentTheme);
    }

    @Override
    public long getSkipTime()
    {
        return val$skipTime;
    }

    @Override
    public String getType()
    {
        return val$type;
    }

    @Override
    public String getBodyText()
    {
        return val$bodyText;
    }

    @Override
    public String getAdvertiserName()
    {
        return val$advertiserName;
    }

    @Override
    public String getIconUrl()
    {
        return val$iconUrl;
    }

    @Override
    public Queue getCachedQueue()
    {
        // getCachedQueue returns the fallback queue and getPendingQueue the rs queue. The same
        // Queue objects are handed out each time, so polling one changes what later calls return.
        return val$fallbackQueue;
    }

    @Override
    public Queue getPendingQueue()
    {
        return val$rsQueue;
    }

    @Override
    public Uri getVideoUri()
    {
        return val$videoUri;
    }

    @Override
    public Uri getCachedVideoUri()
    {
        Uri uri;
        // An empty val$videoUrl yields null. Otherwise the path is the cache directory, a slash
        // and the last path segment of val$videoUri: a URI ending in /clip.mp4 with cache
        // directory /cache gives /cache/clip.mp4. The file's existence is not checked.
        if (val$videoUrl.equals(""))
            uri = null;
        else
            uri = Uri.parse((new StringBuilder()).append(this$1.this$0.context.getCacheDir()).append("/").append(val$videoUri.getLastPathSegment()).toString());
        return uri;
    }

    /**
     * Arguments are stored as given, with no checks, so the queues and JSON object stay shared
     * with the caller.
     */
    AdRequest$5$1(AdRequest$5 outer, String clickUrl, String imageUrl, JSONObject interstitialJsonData, int frequencyCap,
            FrequencyType frequencyType, int frequencyMinutes, String adType, String type, int campaignId,
            int mediaType, String htmlString, long skipTime, Queue fallbackQueue, Queue rsQueue, Uri videoUri,
            int extraInt, String videoUrl, String advertiserName, String bodyText, String ctaText, String ctaColor,
            String iconUrl, String title, String store, String ctaTextColor, boolean rsVar)
    {
        super();
        this$1 = outer;
        val$clickUrl = clickUrl;
        val$imageUrl = imageUrl;
        val$interstitialJsonData = interstitialJsonData;
        val$frequencyCap = frequencyCap;
        val$frequencyType = frequencyType;
        val$frequencyMinutes = frequencyMinutes;
        val$adType = adType;
        val$type = type;
        val$campaignId = campaignId;
        val$mediaType = mediaType;
        val$htmlString = htmlString;
        val$skipTime = skipTime;
        val$fallbackQueue = fallbackQueue;
        val$rsQueue = rsQueue;
        val$videoUri = videoUri;
        val$extraInt = extraInt;
        val$videoUrl = videoUrl;
        val$advertiserName = advertiserName;
        val$bodyText = bodyText;
        val$ctaText = ctaText;
        val$ctaColor = ctaColor;
        val$iconUrl = iconUrl;
        val$title = title;
        val$store = store;
        val$ctaTextColor = ctaTextColor;
        val$rsVar = rsVar;
    }
}
