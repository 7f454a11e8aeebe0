/*
 * Base for banner ads that reports clicks and impressions to a logging endpoint and applies
 * frequency capping after an impression. Subclasses supply the ad's data through abstract getters.
 * The CoreAdListener overrides forward to a listener when one is set, send a log event of type 3
 * for a click or 2 for an impression, then call the superclass. Two flags, updated from the
 * request callbacks, keep an impression from being logged twice, and one LogImpressionRequest is
 * created lazily and reused for this ad's events.
 */
package com.dordelor.ads.banner;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.AdListener;
import com.dordelor.ads.CoreAdListener;
import com.dordelor.ads.FrequencyCapping;
import com.dordelor.ads.JsonObjectApiRequestCallback;
import com.dordelor.ads.LogImpressionRequest;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.inlinenative.InlineNativeListener;

import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BannerAd extends CoreAdListener {

    private InlineNativeListener inlineNativeListener;
    private Context context;
    private boolean clickLogged;
    private boolean impressionLogged;
    private AdListener adListener;
    private LogImpressionRequest logImpressionRequest;

    public BannerAd(Context context) {
        this.context = context;
    }

    /**
     * True once either flag is set; logEvent uses the same test to drop repeat impression events.
     */
    public boolean isLogged() {
        if (impressionLogged) {
            return true;
        } else if (clickLogged) {
            return true;
        } else {
            return false;
        }
    }
    
    public void logEvent(final int type, String adUnit, Context context, JSONObject extraData) {

        // Only type 2 is deduplicated, and clicks go through every time. For example, after a
        // successful impression log clickLogged is true, so each later impression is skipped until
        // resetClickLogged clears it.
        if (type == 2 && (impressionLogged || clickLogged)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            // Copies extraData through a string round trip so the caller's object is left
            // unchanged. If extraData is null, the text "null" does not parse as an object, the
            // exception is swallowed and an empty object is sent without ad, type or campaign
            // fields.
            jsonObject = new JSONObject("" + extraData);
            jsonObject.put("ad", adUnit);
            jsonObject.put("type", type);
            jsonObject.put("cmpgn_id", getCampaignId());
            jsonObject.put("adType", getAdType());

        } catch (JSONException e) {

        }

        // Built on the first event with that call's context and reused for every later event.
        if (logImpressionRequest == null) {
            logImpressionRequest = new LogImpressionRequest(context, getFirebaseCrashlytics());
        }

        logImpressionRequest.logImpression(jsonObject, context, getAdType(), new JsonObjectApiRequestCallback() {

            @Override
            public void onStart() {
                // Marks the impression as in flight before any response, so a second impression
                // arriving meanwhile is dropped.
                if (type == 2) {
                    BannerAd.this.impressionLogged = true;
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On failure both flags clear, so the next impression is sent again.
                if (type == 2) {
                    BannerAd.this.impressionLogged = false;
                    clickLogged = false;
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                // On success the state moves from impressionLogged to clickLogged, which keeps
                // isLogged true and still blocks further impressions.
                if (type == 2) {
                    BannerAd.this.impressionLogged = false;
                    clickLogged = true;
                }
            }
        });
    }
    
    /**
     * Clearing this lets the next impression be logged again, provided no impression request is in
     * flight.
     */
    public void resetClickLogged(){
        clickLogged = false;
    }

    /**
     * Default for ads without HTML content; getLottieUrl likewise returns an empty string.
     */
    public String getHtmlLink() {
        return "";
    }
    
    public abstract String getClickUrl();

    public abstract JSONObject getExtraData();

    public abstract int getCampaignId();

    public abstract String getAdType();
    
    public abstract boolean isLogEnabled();

    public abstract FirebaseCrashlytics getFirebaseCrashlytics();
    
    public abstract String getAdUnit();
    
    public abstract int getFrequencyCapMinutes();

    public abstract int getFrequencyMaxCount();

    public abstract FrequencyType getFrequencyType();

    public abstract int getShowGapTime();

    public abstract Queue getWaterfallAdUnits();

    public abstract Queue getDummyWaterfallAdUnits();

    public abstract String getVideoUrl();
    
    public InlineNativeListener getInlineNativeListener() {
        return inlineNativeListener;
    }

    public String getLottieUrl() {
        return "";
    }
    
    public void setInlineNativeListener(final InlineNativeListener inlineNativeListener) {
        this.inlineNativeListener = inlineNativeListener;
    }
    
    @Override
    public void onAdClicked() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
        // The click is logged after the listener hears of it and before the superclass handler
        // runs.
        logEvent(3, getAdUnit(), context, getExtraData());
        super.onAdClicked();
    }

    @Override // com.dordelor.ads.CoreAdListener
    public void onAdClosed() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
        super.onAdClosed();
    }

    @Override // com.dordelor.ads.CoreAdListener
    public void onAdImpression() {
        if (adListener != null) {
            adListener.onAdImpression();
        }
        logEvent(2, getAdUnit(), context, getExtraData());
        // A campaign id of -1 skips capping. Minutes become milliseconds, so 5 gives 300000. The
        // product is computed as a long.
        if (getCampaignId() != -1) {
            FrequencyCapping.applyFrequencyCap(getCampaignId(), getFrequencyType(), getFrequencyMaxCount(), getFrequencyCapMinutes() * 60000L, context);
        }
        super.onAdImpression();
    }

    public enum AdSize {
        STICKY_BANNER, LARGE_RECTANGLE, MEDIUM_RECTANGLE, INLINE_BANNER
    }
}
