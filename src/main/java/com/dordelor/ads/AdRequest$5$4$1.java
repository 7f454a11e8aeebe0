/*
 * Interstitial for a Lottie animation whose JSON has already been downloaded, returned by
 * getLottieData. Most values are read from the AdRequest$5$4 callback that built it (this$2). The
 * ad name, theme and impression data come from the request one level further out, and crashlytics
 * from the AdRequest two levels out. Video URIs and scratch card data are always null for this ad.
 */
package com.dordelor.ads;

import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.interactive.ScratchCard.ScratchCardData;
import com.dordelor.ads.interstitial.InterstitialAd;

import java.util.Queue;

import org.json.JSONObject;

class AdRequest$5$4$1 extends InterstitialAd {
    final AdRequest$5$4 this$2;
    final JSONObject val$response;

    @Override
    public ScratchCardData getScratchCardData()
    {
        return null;
    }

    @Override
    public int getFrequencyMinutes()
    {
        return this$2.val$frequencyMinutes;
    }

    @Override
    public long getSkipTime()
    {
        return this$2.val$skipTime;
    }

    @Override
    public JSONObject getLottieData()
    {
        // The downloaded JSON object itself is returned, not a copy, so a caller's changes to it
        // are seen by later calls.
        return val$response;
    }

    @Override
    public String getType()
    {
        return this$2.val$type;
    }

    @Override
    public String getAdName()
    {
        return this$2.this$1.val$adName;
    }

    @Override
    public Queue getCachedQueue()
    {
        // The queues are the same objects AdRequest$5$4 holds, so this ad and that callback's
        // fallback path share them.
        return this$2.val$fallbackQueue;
    }

    @Override
    public Queue getPendingQueue()
    {
        return this$2.val$rsQueue;
    }

    @Override
    public Uri getVideoUri()
    {
        return null;
    }

    @Override
    public Uri getCachedVideoUri()
    {
        return null;
    }

    @Override
    public int getCurrentTheme()
    {
        return this$2.this$1.val$currentTheme;
    }

    @Override
    public FirebaseCrashlytics getCrashlytics()
    {
        return this$2.this$1.this$0.crashlytics;
    }

    @Override
    public int getFrequencyCap()
    {
        return this$2.val$frequencyCap;
    }

    @Override
    public FrequencyType getFrequencyType()
    {
        return this$2.val$frequencyType;
    }

    @Override
    public String getHtmlString()
    {
        return this$2.val$htmlString;
    }

    @Override
    public String getImageUrl()
    {
        return this$2.val$imageUrl;
    }

    @Override
    public String getClickUrl()
    {
        return this$2.val$clickUrl;
    }

    @Override
    public int getMediaType()
    {
        return this$2.val$mediaType;
    }

    @Override
    public int getCampaignId()
    {
        return this$2.val$campaignId;
    }

    @Override
    public JSONObject getImpressionData()
    {
        return this$2.this$1.val$impressionData;
    }

    @Override
    public String getAdType()
    {
        return this$2.val$adType;
    }

    AdRequest$5$4$1(AdRequest$5$4 outer, JSONObject response)
    {
        super();
        this$2 = outer;
        val$response = response;
    }
}
