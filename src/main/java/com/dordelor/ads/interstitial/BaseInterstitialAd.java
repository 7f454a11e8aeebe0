/*
 * Subclasses supply all ad content through the abstract getters, and the optional getters default
 * to empty text, preset colors or null data. show stores the context, starts the chosen activity
 * and registers this object as that activity class's listener. Each launch reports onAdShown when
 * startActivity returns and onAdFailedToShow when it throws. Click, impression and interaction
 * events are also sent to the server through logInterstitialEvent, and impressions apply frequency
 * capping. Because the context is stored only in show, events raised before it log and cap with a
 * null context.
 */
package com.dordelor.ads.interstitial;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.volley.VolleyError;
import com.dordelor.ads.LogImpressionRequest;
import com.dordelor.ads.interactive.ScratchCard.ScratchActivity;
import com.dordelor.ads.interactive.ScratchCard.ScratchCardData;
import com.dordelor.ads.interactive.SlotMachine.SlotActivity;
import com.dordelor.ads.interactive.SpinTheWheel.SpinTheWheelActivity;
import com.dordelor.ads.interactive.SlotMachine.SlotMachineData;
import com.dordelor.ads.interactive.SpinTheWheel.SpinTheWheelData;
import com.dordelor.ads.interactive.prediction.PredictionDataNew;
import com.dordelor.ads.interactive.prediction.PredictionNewActivity;

import com.dordelor.ads.AdListener;
import com.dordelor.ads.AdUnitData;
import com.dordelor.ads.CoreAdListener;
import com.dordelor.ads.FrequencyCapping;
import com.dordelor.ads.JsonObjectApiRequestCallback;
import com.dordelor.ads.enums.FrequencyType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for interstitial ads. show() picks a screen from the slot type and the matching data
 * getter. Each event callback notifies the app listener, may log the event, then passes to
 * CoreAdListener.
 */
public abstract class BaseInterstitialAd extends CoreAdListener implements Serializable {
    /**
     * Set by show and reused by every launch method and event callback.
     */
    private Context context;
    private AdListener listener;
    /**
     * Created on the first logged event and reused for later ones.
     */
    private LogImpressionRequest logRequest;

    public enum InterstitialAdType{
        GENERIC_IMAGE, GENERIC_WEB, CUSTOM_SCRATCH_CARD, CUSTOM_SLOT_MACHINE, CUSTOM_SPIN_THE_WHEEL, PREDICTION;
    }

    public abstract int getTimeoutMinutes();
    public abstract long getSkipTimeSeconds();
    public abstract String getSlotType();
    public abstract String getAdId();
    public abstract Uri getVideoUri();
    public abstract Queue<AdUnitData> getImpressionQueue();
    public abstract String getAdType();
    public abstract Uri getCachedVideoUri();
    public abstract int getCampaignId();
    public abstract int getCurrentTheme();
    public abstract Queue<AdUnitData> getClickQueue();
    public abstract FirebaseCrashlytics getSessionLogger();
    public abstract int getSlotId();
    public abstract FrequencyType getTrigger();
    public abstract String getHtmlString();
    public abstract String getImageUrl();
    public abstract String getClickUrl();
    public abstract int getMediaType();
    public abstract JSONObject getAdJson();

    /**
     * Defaults below are overridden by subclasses that carry these fields; the generic screen
     * receives them as extras.
     */
    public String getStore() {
        return "";
    }
    public String getTitle() {
        return "";
    }
    public String getBodyText() {
        return "";
    }
    public String getIconUrl() {
        return "";
    }
    public String getCtaColor() {
        return "#4736A9";
    }
    public String getCtaTextColor() {
        return "#ffffff";
    }
    public String getAdvertiserName() {
        return "";
    }
    public String getCtaText() {
        return "";
    }
    public JSONObject getLottieJson() {
        return new JSONObject();
    }
    /**
     * With a null result the matching branch in show is skipped and the generic screen opens
     * instead.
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


    public void setListener(AdListener listener){
        this.listener = listener;
    }

    /**
     * A branch needs both non-null data and the matching slot type, e.g. slot type "5" with null
     * slot machine data falls through to the generic ad; the listener is set on the activity class
     * after the launch call.
     */
    public void show(Context context){
        this.context = context;

        // slot types 4, 5, 3 and 6 open the interactive ad screens, anything else the generic one
        if(getScratchCardData() != null && getSlotType() != null && getSlotType().equals("4")) {
            launchScratchCardAd();
            ScratchActivity.setAdListener(this);
        }
        else if(getSlotMachineData() != null && getSlotType() != null  && getSlotType().equals("5")) {
            launchSlotMachineAd();
            SlotActivity.setAdListener(this);
        }
        else if(getSpinTheWheelData() != null && getSlotType() != null  && getSlotType().equals("3")) {
            launchSpinTheWheelAd();
            SpinTheWheelActivity.setAdListener(this);
        }
        else if(getPredictionData() != null && getSlotType() != null  && getSlotType().equals("6")) {
            launchPredictionAd();
            PredictionNewActivity.setAdListener(this);
        }
        else {
            launchGenericAd();
            InterstitialAdActivity.setListener(this);
        }
    }

    /**
     * onAdShown fires as soon as startActivity returns, not when the screen becomes visible.
     */
    private void launchSlotMachineAd(){
        try {
            context.startActivity(new Intent(context, SlotActivity.class)
                    .putExtra("data", getSlotMachineData())

            );
            onAdShown();
        }catch (Exception e){
            onAdFailedToShow();
            e.printStackTrace();
        }
    }

    private void launchSpinTheWheelAd(){
        try {
            context.startActivity(new Intent(context, SpinTheWheelActivity.class)
                    .putExtra("data", getSpinTheWheelData())
            );
            onAdShown();
        }catch (Exception e){
            onAdFailedToShow();
            e.printStackTrace();
        }
    }

    private void launchScratchCardAd(){
        try {
            context.startActivity(new Intent(context, ScratchActivity.class)
                    .putExtra("data", getScratchCardData())

            );
            onAdShown();
        }catch (Exception e){
            onAdFailedToShow();
            e.printStackTrace();
        }
    }


    /**
     * Always sends InterstitialAd.AdType.GENERIC_IMAGE as the type; appending "" turns a null Uri
     * or string into the text "null" instead of a null extra.
     */
    private void launchGenericAd(){
        try {
            context.startActivity(new Intent(context, InterstitialAdActivity.class)
                    .putExtra("type", InterstitialAd.AdType.GENERIC_IMAGE)
                    .putExtra("scratchCardData", getScratchCardData())
                    .putExtra("clickUrl", getClickUrl())
                    .putExtra("mediaType", getMediaType())
                    .putExtra("lottie", getLottieJson()+"")
                    .putExtra("htmlString", getHtmlString()+"")
                    .putExtra("current_theme", getCurrentTheme())
                    .putExtra("imageUrl", getImageUrl())
                    .putExtra("skip_time", getSkipTimeSeconds())
                    .putExtra("videoUrl", getVideoUri()+"")
                    .putExtra("cachedVideoUrl", getCachedVideoUri()+"")
                    .putExtra("iconURL", getIconUrl()+"")
                    .putExtra("ctaText", getCtaText()+"")
                    .putExtra("advertiserName", getAdvertiserName()+"")
                    .putExtra("title", getTitle()+"")
                    .putExtra("bodyText", getBodyText()+"")
                    .putExtra("ctaColor", getCtaColor()+"")
                    .putExtra("store", getStore()+"")
                    .putExtra("ctaTextColor", getCtaTextColor()+"")
            );
            onAdShown();
        }catch (Exception e){
            onAdFailedToShow();
            e.printStackTrace();
        }
    }

    private void launchPredictionAd(){
        try {
            context.startActivity(new Intent(context, PredictionNewActivity.class)
                    .putExtra("data", getPredictionData())
            );
            onAdShown();
        }catch (Exception e){
            Log.d("xxEcxep", e + " .. ");
            onAdFailedToShow();
            e.printStackTrace();
        }
    }


    @Override
    public void onAdClicked() {
        if(listener != null)
            listener.onAdClicked();
        // Event types sent to the log are 3 for click, 2 for impression and 4 for interaction.
        logInterstitialEvent(3, context, getAdId(), getAdJson());
        super.onAdClicked();
    }

    @Override
    public void onAdDismissed() {
        if(listener != null)
            listener.onAdDismissed();
        super.onAdDismissed();
    }

    @Override
    public void onAdFailedToShow() {
        if(listener != null)
            listener.onAdFailedToShow();
        super.onAdFailedToShow();
    }

    @Override
    public void onAdImpression() {
        if(listener != null)
            listener.onAdImpression();
        logInterstitialEvent(2, context, getAdId(), getAdJson());
        // Campaign id -1 skips capping; the timeout is turned into milliseconds as a long, e.g. 30
        // minutes gives 1,800,000.
        if(getCampaignId() != -1)
            FrequencyCapping.applyFrequencyCap(getCampaignId(), getTrigger(), getSlotId(),
                    getTimeoutMinutes() * 60000L, context);
        super.onAdImpression();
    }

    @Override
    public void onAdInteraction() {
        if(listener != null)
            listener.onAdInteraction();
        logInterstitialEvent(4, context, getAdId(), getAdJson());
        super.onAdInteraction();
    }

    @Override
    public void onAdShown() {
        if(listener != null)
            listener.onAdShown();
        super.onAdShown();
    }

    /**
     * Copies tsObject by round-tripping its text, then adds ad id, campaign id, event type and ad
     * type, overwriting any keys of the same name in the copy.
     */
    public void logInterstitialEvent(int type, Context context, String id, JSONObject tsObject){
        // Starts as an empty object so that, if the copy fails (a null tsObject becomes the text
        // "null", which does not parse as an object), an empty body is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(""+tsObject);
            jsonObject.put("ad", id);
            jsonObject.put("cmpgn_id", getCampaignId());
            jsonObject.put("type", type);
            jsonObject.put("adType", getAdType());
            Log.d("xxInterLogBody", jsonObject + " .. ");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(logRequest == null) {
            logRequest = new LogImpressionRequest(context, getSessionLogger());
        }
        // The response and error callbacks only write to the debug log, so a failed log request is
        // not retried.
        logRequest.logImpression(jsonObject, context, getAdType(), new JsonObjectApiRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(VolleyError volleyError) {
                Log.d("xxErrInt", volleyError + " .. ");
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("xxResImpInt", jsonObject + " .. ");
            }
        });
    }

}
