/*
 * Base for inline native ads. It passes impression, click and close events to an optional listener
 * and reports impressions and clicks to the server. Subclasses supply the ad key, campaign, ad
 * data, type, frequency settings and crash reporter through the abstract getters. logEvent builds
 * a JSON payload from the ad data and sends it through one reused LogImpressionRequest. When an
 * impression report succeeds, it applies the campaign's frequency cap.
 */
package com.dordelor.ads.inlinenative;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.AdListener;
import com.dordelor.ads.CoreAdListener;
import com.dordelor.ads.FrequencyCapping;
import com.dordelor.ads.JsonObjectApiRequestCallback;
import com.dordelor.ads.LogImpressionRequest;
import com.dordelor.ads.enums.FrequencyType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inline Native ad class, consumers of the class extends this to create their ads
 */

public abstract class InlineNativeAd extends CoreAdListener {

    private Context context;
    private com.dordelor.ads.AdListener listener;
    /**
     * logPending is set when any report starts but cleared only by impression results. While it or
     * logged is true, impressions are not sent again, and a failed impression clears both so a
     * later one can retry.
     */
    private boolean logPending;
    private boolean logged;
    private LogImpressionRequest logRequest;

    public InlineNativeAd(Context context) {
        this.context = context;
    }

    @Override
    public void onAdImpression() {
        if (listener != null)
            listener.onAdImpression();
        logEvent(2, getAdKey(), context, getAdData());
        super.onAdImpression();
    }

    @Override
    public void onAdClicked() {
        if (listener != null)
            listener.onAdClicked();
        logEvent(3, getAdKey(), context, getAdData());
        super.onAdClicked();
    }

    @Override
    public void onAdClosed() {
        if (listener != null)
            listener.onAdClosed();
        super.onAdClosed();
    }

    /**
     * Log an ad event (2 = impression, 3 = click)
     * @param eventType     event type
     * @param ad            ad key
     * @param context       context of the ad
     * @param adData        ad data from server
     */
    public void logEvent(final int eventType, final String ad, final Context context, JSONObject adData) {
        // Clicks are sent every time, but impressions stop once one is pending or logged.
        if (eventType == 2 && (logPending || logged)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // Parsing the text of adData builds a separate object, so the puts leave adData
            // unchanged. If adData is null, the text "null" fails to parse and an empty payload is
            // sent.
            data = new JSONObject("" + adData);
            data.put("ad", ad);
            data.put("type", eventType);
            data.put("cmpgn_id", getCampaignId());
            data.put("adType", getAdType());
        } catch (JSONException ignored) {
        }

        // Created on first use and then reused, so it keeps the context and crash reporter from
        // that first call.
        if (logRequest == null) {
            logRequest = new LogImpressionRequest(context, getCrashlytics());
        }
        logRequest.logImpression(data, context, getAdType(), new JsonObjectApiRequestCallback() {
            @Override
            public void onStart() {
                logPending = true;
            }

            @Override
            public void onError(VolleyError error) {
                if (eventType ==  2) {
                    logPending = false;
                    logged = false;
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                if (eventType ==  2) {
                    logPending = false;
                    logged = true;
                    // A campaign id of -1 skips frequency capping.
                    if (getCampaignId() != -1) {
                        // Minutes become milliseconds, e.g. 30 → 1,800,000. The product is
                        // computed as a long.
                        FrequencyCapping.applyFrequencyCap(getCampaignId(), getFrequencyType(), getFrequencyCap(), getFrequencyMinutes()*60L*1000, context);
                    }
                }
            }
        });
    }


    public abstract String getAdKey();
    public abstract int getCampaignId();
    public abstract JSONObject getAdData();
    public abstract String getAdType();
    public abstract FrequencyType getFrequencyType();
    public abstract int getFrequencyCap();
    public abstract int getFrequencyMinutes();
    public abstract FirebaseCrashlytics getCrashlytics();

    public enum AdSize {
        STICKY_BANNER,
        LARGE_RECTANGLE,
        MEDIUM_RECTANGLE,
        INLINE_BANNER
    }

}
