/*
 * Placeholder prediction native ad of type "3" whose content getters return empty strings, zero,
 * false or null. Only the two queues and the Crashlytics instance come from fields, which the
 * creator assigns.
 */
package com.dordelor.ads;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.nativeAd.MediaContent;
import com.dordelor.ads.nativeAd.predictionNativeAd.PredictionNativeAd;

import java.util.Queue;

import org.json.JSONObject;

class AdRequest$14 extends PredictionNativeAd {
    /**
     * Returned as is by getEventQueue; nothing in this class assigns it.
     */
    Queue eventQueue;

    /**
     * Returned as is by getTrackingQueue; nothing in this class assigns it.
     */
    Queue trackingQueue;

    /**
     * Must be set before getCrashlytics is called, or that call throws NullPointerException.
     */
    AdRequest adRequest;

    protected AdRequest$14() {
        super(null);
    }

    @Override
    public String getAdType() {
        // The fixed type "3" is the only non-empty identifying value this ad reports.
        return "3";
    }

    @Override
    public String getAdId() {
        return "";
    }

    @Override
    public String getAdName() {
        return "";
    }

    @Override
    public String getAdImageUrl() {
        return "";
    }

    @Override
    public String getAdTitle() {
        return "";
    }

    @Override
    public String getAdSubtitle() {
        return "";
    }

    @Override
    public int getCampaignId() {
        return 0;
    }

    @Override
    public String getAdUnitId() {
        return "";
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public FrequencyType getFrequencyType() {
        return null;
    }

    @Override
    public int getFrequencyLimit() {
        return 0;
    }

    @Override
    public int getCappingMinutes() {
        return 0;
    }

    @Override
    public MediaContent getMediaContent() {
        return null;
    }

    @Override
    public JSONObject getPayload() {
        return null;
    }

    @Override
    public Queue getTrackingQueue() {
        return trackingQueue;
    }

    @Override
    public String getAdDescription() {
        return "";
    }

    @Override
    public String getHeadline() {
        return "";
    }

    @Override
    public String getClickUrl() {
        return "";
    }

    @Override
    public Queue getEventQueue() {
        return eventQueue;
    }

    @Override
    public double getRevenue() {
        return 0.0;
    }

    @Override
    public FirebaseCrashlytics getCrashlytics() {
        return adRequest.crashlytics;
    }
}
