/*
 * Base class for native ads: subclasses supply the ad's data and settings, and this class reports
 * impressions and clicks. onAdImpression and onAdClicked notify the listener when one is set and
 * send a log request through a LogImpressionRequest that is created once and reused. An impression
 * also applies frequency capping, and a click opens the click URL. Impression logs (type 2) are
 * deduplicated by pending and logged flags that the request callbacks update, while click logs
 * (type 3) are sent on every click.
 */
package com.dordelor.ads.nativeAd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.AdListener;
import com.dordelor.ads.CoreAdListener;
import com.dordelor.ads.FrequencyCapping;
import com.dordelor.ads.JsonObjectApiRequestCallback;
import com.dordelor.ads.LogImpressionRequest;
import com.dordelor.ads.enums.FrequencyType;

import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NativeAd extends CoreAdListener {
    private Context context;
    /**
     * Set while an impression request is in flight; together with impressionLogged it blocks
     * duplicate impression logs.
     */
    private boolean impressionPending;
    /**
     * Set after the server confirms an impression, and cleared on error so a later impression
     * event can retry.
     */
    private boolean impressionLogged;

    /**
     * Built on the first log call and reused for both impressions and clicks.
     */
    private LogImpressionRequest impressionRequest;
    private AdListener listener;

    public NativeAd(Context context) {
        this.context = context;
    }

    public abstract double getRevenue();

    public abstract String getAdUnitId();

    public abstract int getCampaignId();

    public abstract String getAdId();

    public abstract String getAdName();

    public abstract String getAdSubtitle();

    public abstract String getAdTitle();

    public abstract String getAdDescription();

    public abstract MediaContent getMediaContent();

    public abstract boolean isClickable();

    public abstract String getHeadline();

    /**
     * These flag setters are called from the request callbacks inside logImpression.
     */
    static void setImpressionLogged(NativeAd NativeAd, boolean value) {
        NativeAd.impressionLogged = value;
    }

    static void setImpressionPending(NativeAd NativeAd, boolean value) {
        NativeAd.impressionPending = value;
    }

    // type 2 logs an impression, type 3 a click
    public void logImpression(int type, String ad, Context context, JSONObject payload){

        Log.e("xxAdImpressionxx","logImpression() called");

        // Impressions are dropped while one is in flight or already confirmed, whereas clicks pass
        // straight through.
        if (type == 2) {
            if (impressionPending || impressionLogged) {
                return;
            }
        }

        JSONObject data = new JSONObject();
        try {
            // The payload is copied through its text so the caller's object is not changed; a null
            // payload becomes the text "null", fails to parse, and the empty object above is sent
            // instead.
            data = new JSONObject(""+payload);
            data.put("ad", ad);
            data.put("type", type);
            data.put("cmpgn_id", getCampaignId());
            data.put("adType", getAdType());
        } catch (JSONException ignored) {
        }
        if (impressionRequest == null) {
            impressionRequest = new LogImpressionRequest(context, getCrashlytics());
        }
        impressionRequest.logImpression(data, context, getAdType(), new JsonObjectApiRequestCallback() {
            @Override
            public void onStart() {
                // Pending is set when the request starts, so a second impression that arrives
                // before the reply is skipped.
                if (type == 2)
                    setImpressionPending(NativeAd.this, true);
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("xxNativeImpError", error + " .. ");
                // Clearing both flags lets the next impression event try again.
                if (type == 2) {
                    setImpressionPending(NativeAd.this, false);
                    setImpressionLogged(NativeAd.this, false);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.d("xxNativeImpLogged", response + " .. ");
                if (type == 2) {
                    setImpressionPending(NativeAd.this, false);
                    setImpressionLogged(NativeAd.this, true);
                }
            }
        });
    }

    /**
     * Counts an impression that is still in flight as recorded, not only a confirmed one.
     */
    public boolean isImpressionRecorded() {
        return impressionPending || impressionLogged;
    }

    public abstract Queue getEventQueue();
    public abstract FirebaseCrashlytics getCrashlytics();
    public abstract JSONObject getPayload();
    public abstract Queue getTrackingQueue();
    public abstract int getFrequencyLimit();
    public abstract FrequencyType getFrequencyType();
    public abstract int getCappingMinutes();
    public abstract String getClickUrl();
    public abstract String getAdType();
    public abstract String getAdImageUrl();

    @Override
    public void onAdClicked() {
        // The listener hears of the click first; any exception from parsing the URL or starting
        // the activity is swallowed, so the click is still logged and passed on.
        if (listener != null) listener.onAdClicked();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getClickUrl()));
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
        logImpression(3, getAdId(), context, getPayload());
        super.onAdClicked();
    }

    @Override
    public void onAdImpression() {
        Log.e("xxAdImpressionxx","logging:-"+getAdId());
        if (listener != null) listener.onAdImpression();
        logImpression(2, getAdId(), context, getPayload());
        // A campaign id of -1 skips capping; the minutes are turned into milliseconds with a long
        // multiply, so 30 minutes gives 1,800,000 ms without int overflow.
        if (getCampaignId() != -1) {
            FrequencyCapping.applyFrequencyCap(getCampaignId(), getFrequencyType(), getFrequencyLimit(), getCappingMinutes() * 60000L, context);
        }
        super.onAdImpression();
    }
}
