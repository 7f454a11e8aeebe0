/*
 * Supplies a PredictionNativeAd with empty content: text getters return empty strings, numbers are
 * zero, and media, JSON data and frequency type are null, while getAdType reports "3". Only three
 * getters return state: the click and impression queues come from priorityQueue and fallbackQueue,
 * and getCrashlytics reads the crashlytics of parentRequest.
 */
package com.dordelor.ads;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.nativeAd.MediaContent;
import com.dordelor.ads.nativeAd.predictionNativeAd.PredictionNativeAd;

import java.util.Queue;

import org.json.JSONObject;

class AdRequest$8 extends PredictionNativeAd
{
    /**
     * The constructor sets none of these fields, so they stay null until assigned from outside;
     * getCrashlytics needs parentRequest set first.
     */
    AdRequest parentRequest;
    Queue priorityQueue;
    Queue fallbackQueue;
    @Override
    public String getAdType()
    {
        return "3";
    }

    @Override
    public String getAdUnitId()
    {
        return "";
    }

    @Override
    public String getAdSubtitle()
    {
        return "";
    }

    @Override
    public String getAdBody()
    {
        return "";
    }

    @Override
    public String getAdCallToAction()
    {
        return "";
    }

    @Override
    public double getRevenue()
    {
        return 0.0D;
    }

    @Override
    public Queue getClickQueue()
    {
        return priorityQueue;
    }

    @Override
    public int getCampaignId()
    {
        return 0;
    }

    @Override
    public String getClickUrl()
    {
        return "";
    }

    @Override
    public Queue getImpressionQueue()
    {
        return fallbackQueue;
    }

    @Override
    public FirebaseCrashlytics getCrashlytics()
    {
        return parentRequest.crashlytics;
    }

    @Override
    public int getFrequencyCount()
    {
        return 0;
    }

    @Override
    public FrequencyType getFrequencyType()
    {
        return null;
    }

    @Override
    public String getAdHeadline()
    {
        return "";
    }

    @Override
    public String getAdIconUrl()
    {
        return "";
    }

    @Override
    public MediaContent getMediaContent()
    {
        return null;
    }

    @Override
    public String getAdvertiserName()
    {
        return "";
    }

    @Override
    public JSONObject getJsonData()
    {
        return null;
    }

    @Override
    public int getFrequencyMinutes()
    {
        return 0;
    }

    @Override
    public String getAdKey()
    {
        return "";
    }

    protected AdRequest$8()
    {
        super(null);
    }
}
