/*
 * Base class for an interstitial ad whose subclasses supply the content, type code, frequency-cap
 * settings and crash reporter through abstract getters. show chooses one of five activities from
 * the type code and the matching data getter, starts it with the data as Intent extras, and
 * registers this object as that activity's listener. The activity then reports lifecycle events
 * back through the CoreAdListener overrides, which forward each one to the optional AdListener,
 * log clicks, impressions and interactions to the server, and apply frequency capping on
 * impression. show must run before any callback, because it stores the Context the callbacks use.
 */
package com.dordelor.ads.interstitial;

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
import com.dordelor.ads.interactive.ScratchCard.ScratchActivity;
import com.dordelor.ads.interactive.ScratchCard.ScratchCardData;
import com.dordelor.ads.interactive.SlotMachine.SlotActivity;
import com.dordelor.ads.interactive.SlotMachine.SlotMachineData;
import com.dordelor.ads.interactive.SpinTheWheel.SpinTheWheelActivity;
import com.dordelor.ads.interactive.SpinTheWheel.SpinTheWheelData;
import com.dordelor.ads.interactive.prediction.PredictionDataNew;
import com.dordelor.ads.interactive.prediction.PredictionNewActivity;

import java.io.Serializable;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InterstitialAd extends CoreAdListener implements Serializable {

    /**
     * Set through setListener and may stay null; each callback checks it before forwarding.
     */
    private AdListener listener;
    private Context context;
    private LogImpressionRequest logRequest;

    public enum AdType {GENERIC_IMAGE, GENERIC_WEB, CUSTOM_SCRATCH_CARD, CUSTOM_SLOT_MACHINE, CUSTOM_SPIN_THE_WHEEL, PREDICTION}

    public abstract String getAdTypeName();

    public abstract String getAdTypeCode();

    public abstract JSONObject getExtraData();

    public abstract int getFrequencyCapId();

    public abstract FrequencyType getFrequencyType();

    public abstract int getFrequencyLimit();

    public abstract int getFrequencyMinutes();

    public abstract int getTheme();

    public abstract int getMediaType();

    public abstract String getAdName();

    public abstract String getClickUrl();

    public abstract String getImageUrl();

    public abstract String getHtmlString();

    public abstract Uri getVideoUrl();

    public abstract Uri getCachedVideoUrl();

    public abstract long getSkipTime();

    public abstract FirebaseCrashlytics getCrashReporter();

    public abstract Queue getEventQueue();

    public abstract Queue getClickQueue();

    /**
     * The interactive data getters default to null, so show falls back to the generic activity
     * unless a subclass overrides the relevant one.
     */
    public ScratchCardData getScratchCardData() {
        return null;
    }

    public SlotMachineData getSlotMachineData() {
        return null;
    }

    public SpinTheWheelData getSpinTheWheelData() {
        return null;
    }

    public PredictionDataNew getPredictionData() {
        return null;
    }

    public String getAdvertiserName() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    public JSONObject getLottieJson() { return new JSONObject(); }

    public String getCtaText() { return ""; }

    public String getStore() { return ""; }

    public String getCtaTextColor() { return "#ffffff"; }

    public String getCtaColor() { return "#4736A9"; }

    public String getTitle() { return ""; }

    public String getBodyText() { return ""; }

    private void launchGenericActivity() {
        try {
            // The type extra is always GENERIC_IMAGE here, and scratch card data is sent too, null
            // unless a subclass supplies it. The "" + concatenation turns a null getter result
            // into the string "null" rather than leaving the extra out.
            context.startActivity(new Intent(context, InterstitialAdActivity.class)
                    .putExtra("type", AdType.GENERIC_IMAGE)
                    .putExtra("scratchCardData", getScratchCardData())
                    .putExtra("clickUrl", getClickUrl())
                    .putExtra("mediaType", getMediaType())
                    .putExtra("lottie", "" + getLottieJson())
                    .putExtra("htmlString", "" + getHtmlString())
                    .putExtra("current_theme", getTheme())
                    .putExtra("imageUrl", getImageUrl())
                    .putExtra("skip_time", getSkipTime())
                    .putExtra("videoUrl", "" + getVideoUrl())
                    .putExtra("cachedVideoUrl", "" + getCachedVideoUrl())
                    .putExtra("iconURL", "" + getIconUrl())
                    .putExtra("ctaText", "" + getCtaText())
                    .putExtra("advertiserName", "" + getAdvertiserName())
                    .putExtra("title", "" + getTitle())
                    .putExtra("bodyText", "" + getBodyText())
                    .putExtra("ctaColor", "" + getCtaColor())
                    .putExtra("store", "" + getStore())
                    .putExtra("ctaTextColor", "" + getCtaTextColor())
            );
            // Reported as shown as soon as startActivity returns, not when the activity becomes
            // visible; a thrown exception reports a failure to show instead.
            onAdShown();
        } catch (Exception e) {
            onAdFailedToShow();
        }
    }

    private void launchScratchActivity() {
        try {
            context.startActivity(new Intent(context, ScratchActivity.class)
                    .putExtra("data", getScratchCardData())
            );
            onAdShown();
        } catch (Exception e) {
            onAdFailedToShow();
        }
    }

    private void launchSlotActivity() {
        try {
            context.startActivity(new Intent(context, SlotActivity.class)
                    .putExtra("data", getSlotMachineData())
            );
            onAdShown();
        } catch (Exception e) {
            onAdFailedToShow();
        }
    }

    private void launchSpinActivity() {
        try {
            context.startActivity(new Intent(context, SpinTheWheelActivity.class)
                    .putExtra("data", getSpinTheWheelData())
            );
            onAdShown();
        } catch (Exception e) {
            onAdFailedToShow();
        }
    }

    private void launchPredictionActivity() {
        try {
            context.startActivity(new Intent(context, PredictionNewActivity.class)
                    .putExtra("data", getPredictionData())
            );
            onAdShown();
        } catch (Exception e) {
            Log.d("xxEcxep", e + " .. ");
            onAdFailedToShow();
        }
    }

    /**
     * Sends one event to the server, adding the ad name, the campaign id from getFrequencyCapId,
     * the event type and the ad type name to a copy of extras.
     */
    public void logImpression(int type, Context context, String moduleName, JSONObject extras) {
        JSONObject logBody = new JSONObject();
        try {
            // Copies extras by printing and re-parsing them, so the puts below do not touch the
            // caller's object. If extras is null it prints as "null", parsing throws, and the
            // empty body created above is sent instead.
            logBody = new JSONObject("" + extras);
            logBody.put("ad", moduleName);
            logBody.put("cmpgn_id", getFrequencyCapId());
            logBody.put("type", type);
            logBody.put("adType", getAdTypeName());
            Log.d("xxInterLogBody", logBody + " .. ");
        } catch (JSONException e) {
        }
        // Created on the first logged event with that call's Context and reused for every later
        // event.
        if (logRequest == null) {
            logRequest = new LogImpressionRequest(context, getCrashReporter());
        }
        // The callback only logs responses and errors and does not notify the listener.
        logRequest.logImpression(logBody, context, getAdTypeName(), new JsonObjectApiRequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("xxErrInt", error + " .. ");
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("xxResImpInt", jsonObject + " .. ");
            }
        });
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void show(Context context) {
        // Stored for the callbacks below, which pass it to impression logging and frequency
        // capping.
        this.context = context;
        // Each interactive activity needs both its data object and the matching type code: "4"
        // scratch card, "5" slot machine, "3" spin the wheel, "6" prediction. Any other
        // combination, including a null code, goes to the generic activity.
        if (getScratchCardData() != null && getAdTypeCode() != null && getAdTypeCode().equals("4")) {
            launchScratchActivity();
            ScratchActivity.setAdListener(this);
        } else if (getSlotMachineData() != null && getAdTypeCode() != null && getAdTypeCode().equals("5")) {
            launchSlotActivity();
            SlotActivity.setAdListener(this);
        } else if (getSpinTheWheelData() != null && getAdTypeCode() != null && getAdTypeCode().equals("3")) {
            launchSpinActivity();
            SpinTheWheelActivity.setAdListener(this);
        } else if (getPredictionData() != null && getAdTypeCode() != null && getAdTypeCode().equals("6")) {
            launchPredictionActivity();
            PredictionNewActivity.setAdListener(this);
        } else {
            launchGenericActivity();
            InterstitialAdActivity.setListener(this);
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
        // Clicks, impressions and interactions are logged with types 3, 2 and 4, each after the
        // AdListener has been notified and before the superclass handler runs.
        logImpression(3, context, getAdName(), getExtraData());
        super.onAdClicked();
    }

    @Override
    public void onAdDismissed() {
        // Dismissal, failure and shown events are forwarded without any server logging.
        if (listener != null) {
            listener.onAdDismissed();
        }
        super.onAdDismissed();
    }

    @Override
    public void onAdFailedToShow() {
        if (listener != null) {
            listener.onAdFailedToShow();
        }
        super.onAdFailedToShow();
    }

    @Override
    public void onAdImpression() {
        if (listener != null) {
            listener.onAdImpression();
        }
        logImpression(2, context, getAdName(), getExtraData());
        // A cap id of -1 means no capping. Minutes are converted to milliseconds in long
        // arithmetic, so 30 minutes gives 1,800,000 ms and large values do not overflow an int.
        if (getFrequencyCapId() != -1) {
            FrequencyCapping.applyFrequencyCap(getFrequencyCapId(), getFrequencyType(), getFrequencyLimit(), getFrequencyMinutes() * 60L * 1000, context);
        }
        super.onAdImpression();
    }

    @Override
    public void onAdInteraction() {
        if (listener != null) {
            listener.onAdInteraction();
        }
        logImpression(4, context, getAdName(), getExtraData());
        super.onAdInteraction();
    }

    @Override
    public void onAdShown() {
        if (listener != null) {
            listener.onAdShown();
        }
        super.onAdShown();
    }

}
