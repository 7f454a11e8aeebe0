/*
 * Loads one interstitial ad by first asking the house ad SDK for an ad and its two queues of ad
 * units, then walking those queues through Google Mobile Ads and Ad Manager loads posted to the
 * activity's UI thread. The house callback decides whether its own ad is usable, starts the
 * event-queue and click-queue waterfalls, or falls back to a single Ad Manager unit. Each Google
 * load outcome is appended to adResponses, and once both adFetchDone and queueExhausted are set,
 * reportAdResponses posts the collected records with Volley. The chosen ad goes to the
 * AdLoadListener, and show events go to the optional callback.
 */
package one.cricket.app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.dordelor.ads.AdListener;
import com.dordelor.ads.AdRequest;
import com.dordelor.ads.AdUnitData;
import com.dordelor.ads.interstitial.InterstitialAd;
import com.dordelor.ads.interstitial.InterstitialAdLoadCallback;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.StaticHelper;
import one.cricket.app.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterstitialAdLoader {
    private MyApplication app;
    static {
        // Loaded in the static initializer so the library is present before any instance field
        // initializer calls the native method a() to build serverUrl.
        System.loadLibrary("native-lib");
    }
    public native String a();
    private Context context;
    /**
     * Optional and settable at any time through setCallback; every show, dismiss and show-failure
     * forwarder checks it for null, so events that fire before it is set are dropped.
     */
    private InterstitialAdFullScreenContentCallback callback;
    /**
     * Set when a dummy unit finishes with its queue empty, or when the house ad has no click
     * queue; together with adFetchDone it gates the report.
     */
    private boolean queueExhausted = false;
    /**
     * Set once a non-dummy unit loads, a non-dummy unit fails with its queue empty, or the house
     * ad has no event queue.
     */
    private boolean adFetchDone = false;
    /**
     * True only when the house ad has a nonzero frequency cap id and a non-empty click URL; a
     * waterfall that ends in failure then delivers that house ad instead of an error.
     */
    private boolean houseAdValid = false;
    /**
     * Blocks a second report while one is in flight; both Volley listeners clear it, so a later
     * reportAdResponses call with both flags still set would send again.
     */
    private boolean reportSent = false;
    /**
     * Computed once per instance from the native method's result, passed through
     * StaticHelper.decode, read as UTF-8 with newlines removed; it is the POST target for reports.
     */
    private String serverUrl = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");
    private JSONObject requestBody;
    /**
     * Holds one record per finished Google load, in completion order; getBody embeds the whole
     * array when the request is sent.
     */
    private JSONArray adResponses;
    private AdLoadListener listener;
    /**
     * Keeps the valid house ad so the failure branches of either Google loader can still hand it
     * to the listener.
     */
    private com.dordelor.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * The listener is required, because the load paths call it without a null check.
     */
    public InterstitialAdLoader(AdLoadListener listener) {
        this.listener=listener;
        adResponses = new JSONArray();
        requestBody = new JSONObject();
    }

    /**
     * Requests the house ad for houseAdId and branches on the result; both queues can be started
     * from the same callback, so two waterfalls may run at once and share the flags and
     * adResponses.
     */
    private void requestHouseAd(Activity activity, Context context, String houseAdId, String adManagerId, Bundle extrasBundle, JSONObject userData, int adType) {
        AdRequest adRequest = new AdRequest(context);
        adRequest.loadInterstitialAd(
                houseAdId,
                userData,
                new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(com.dordelor.ads.interstitial.InterstitialAd ad) {
                super.onAdLoaded(ad);

                // A zero frequency cap id or an empty click URL marks the house ad unusable, and
                // then it is not stored.
                if (ad.getFrequencyCapId() == 0 || ad.getClickUrl().equals("")) {
                    houseAdValid = false;
                }
                else {
                    houseAdValid = true;
                    interstitialAd = ad;
                }

                // With no event queue the house step decides alone: a valid house ad is delivered
                // directly, otherwise one unit built from adManagerId is loaded with no queue.
                if (ad.getEventQueue() == null || ad.getEventQueue().isEmpty()) {
                    adFetchDone=true;
                    if (!houseAdValid) {
                        postAdMobLoad(activity, context, new AdUnitData(AdUnitData.Source.GOOGLE_AD_MANAGER, false, adManagerId), extrasBundle, null);
                    }
                    else {
                        // Delivered at once; the house ad's show events are forwarded to callback
                        // through its own AdListener.
                        listener.onAdLoaded(ad);
                        ad.setListener(new AdListener() {
                            @Override
                            public void onAdDismissed() {
                                super.onAdDismissed();
                                if(callback!=null){
                                    callback.onAdDismissed();
                                }
                            }

                            @Override
                            public void onAdFailedToShow() {
                                super.onAdFailedToShow();
                                if(callback!=null){
                                    callback.onAdFailedToShow("error showing our house ads");
                                }
                            }

                            @Override
                            public void onAdShown() {
                                super.onAdShown();
                                if(callback!=null){
                                    callback.onAdShown();
                                }
                            }
                        });
                    }
                } else {
                    // Starts the event-queue waterfall; a valid house ad is held back and only
                    // delivered if that waterfall ends with a non-dummy failure.
                    loadNextFromQueue(activity, context, ad.getEventQueue(), extrasBundle);
                }

                // Independent of the event queue: the click queue runs as a second waterfall, and
                // an absent or empty one marks queueExhausted immediately.
                if (ad.getClickQueue() == null || ad.getClickQueue().isEmpty()) queueExhausted = true;
                else loadNextFromQueue(activity, context, ad.getClickQueue(), extrasBundle);
            }

            @Override
            public void onAdFailed(String errorMessage) {
                super.onAdFailed(errorMessage);
                houseAdValid = false;
                // This fallback passes a null queue, so its failure path tells the listener and
                // returns without sending a report.
                postAdMobLoad(activity, context, new AdUnitData(AdUnitData.Source.GOOGLE_AD_MANAGER, false, adManagerId), extrasBundle, null);
            }
        },
            adType
        );
    }

    /**
     * Posts the load to the activity's UI thread; any exception raised while posting is caught and
     * ignored.
     */
    private void postAdMobLoad(Activity activity, Context context, AdUnitData adUnit, Bundle extrasBundle, Queue<AdUnitData> queue) {
        try {
            activity.runOnUiThread(() -> loadAdMobInterstitial(context, adUnit, queue, activity, extrasBundle));
        } catch (Exception e) {

        }
    }

    /**
     * Builds a Google Mobile Ads request, attaching extras for the AdMob adapter when a bundle is
     * given, and loads adUnit; queue holds the rest of the waterfall and is null only for the
     * fallback load from requestHouseAd.
     */
    private void loadAdMobInterstitial(Context context, AdUnitData adUnit, Queue<AdUnitData> queue, Activity activity, Bundle bundle) {
        com.google.android.gms.ads.AdRequest.Builder requestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
        if (bundle != null) requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        com.google.android.gms.ads.AdRequest adRequest = requestBuilder.build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, adUnit.getAdUnit(), adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                try {
                    JSONObject responseObject=new JSONObject();
                    // Record keys: p priority, i ad unit id, s numeric source, type 1 for loaded
                    // and 0 for failed, d dummy flag.
                    responseObject.put("p",adUnit.getPriority());
                    responseObject.put("i",adUnit.getAdUnit());
                    responseObject.put("s",adUnit.getAdSourceInt());
                    responseObject.put("type",1);
                    responseObject.put("d",adUnit.isDummy());
                    adResponses.put(responseObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A dummy unit's ad is never handed to the listener; it only records a result and
                // moves the waterfall on.
                if (adUnit.isDummy()) {
                    if (queue.isEmpty()) queueExhausted = true;
                    else {
                        loadNextFromQueue(activity, context, queue, bundle);
                    }
                }
                else {
                    // The first non-dummy success wins: the listener gets it and this waterfall
                    // stops, since nothing further is polled from queue.
                    listener.onAdLoaded(ad);
                    adFetchDone=true;
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            if(callback!=null){
                                callback.onAdDismissed();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError error) {
                            super.onAdFailedToShowFullScreenContent(error);
                            if(callback!=null){
                                callback.onAdFailedToShow(error+"");
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            if(callback!=null){
                                callback.onAdShown();
                            }
                        }
                    });
                }
                // Skipped for the fallback load, which belongs to no queue.
                if (queue != null) reportAdResponses();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                try {
                    JSONObject responseObject=new JSONObject();
                    responseObject.put("p",adUnit.getPriority());
                    responseObject.put("i",adUnit.getAdUnit());
                    responseObject.put("s",adUnit.getAdSourceInt());
                    responseObject.put("type",0);
                    responseObject.put("d",adUnit.isDummy());
                    adResponses.put(responseObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Fallback load failed: the error goes straight to the listener and no report is
                // attempted.
                if (queue == null) {
                    listener.onAdFailed(""+loadAdError);
                    return;
                }
                // Example: event queue [X, Y], both non-dummy. X fails with Y left, so Y is
                // polled; Y then fails with the queue empty, setting adFetchDone and giving the
                // listener the stored house ad if houseAdValid, otherwise the error.
                if (queue.isEmpty()) {
                    if (adUnit.isDummy()) queueExhausted = true;
                    else {
                        adFetchDone=true;
                        if(!houseAdValid){
                            listener.onAdFailed(""+loadAdError);
                        }
                        else listener.onAdLoaded(interstitialAd);
                    }
                }
                else {
                    loadNextFromQueue(activity, context, queue, bundle);
                }
                // Runs after every queued failure but only sends once queueExhausted is also set.
                reportAdResponses();
            }
        });
    }

    /**
     * Same posting as postAdMobLoad, except that a posting exception is printed.
     */
    private void postAdManagerLoad(Activity activity, Context context, AdUnitData adUnit, Queue<AdUnitData> queue,  Bundle extrasBundle) {
        try {
            activity.runOnUiThread(() -> loadAdManagerInterstitial(context, adUnit, queue, activity, extrasBundle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the head unit and dispatches by its source; a unit of any other source is removed
     * without being loaded.
     */
    private void loadNextFromQueue(Activity activity, Context context, Queue<AdUnitData> queue, Bundle extrasBundle) {
        if (queue == null || queue.isEmpty())return;
        AdUnitData nextAd = queue.poll();
        if (nextAd.getAdSource() == AdUnitData.Source.GOOGLE_ADMOB) {
            postAdMobLoad(activity, context, nextAd, extrasBundle, queue);
        } else if (nextAd.getAdSource() == AdUnitData.Source.GOOGLE_AD_MANAGER) {
            postAdManagerLoad(activity, context, nextAd, queue, extrasBundle);
        }
    }
    /**
     * Ad Manager counterpart of loadAdMobInterstitial, with the same record format, dummy handling
     * and house ad fallback.
     */
    private void loadAdManagerInterstitial(Context context, AdUnitData adUnit, Queue<AdUnitData> queue, Activity activity, Bundle bundle) {
        AdManagerAdRequest.Builder requestBuilder = new AdManagerAdRequest.Builder();
        if (bundle != null) requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        AdManagerAdRequest adRequest = requestBuilder.build();
        AdManagerInterstitialAd.load(context, adUnit.getAdUnit(), adRequest, new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd ad) {
                try {
                    JSONObject responseObject=new JSONObject();
                    responseObject.put("p",adUnit.getPriority());
                    responseObject.put("i",adUnit.getAdUnit());
                    responseObject.put("s",adUnit.getAdSourceInt());
                    responseObject.put("type",1);
                    responseObject.put("d",adUnit.isDummy());
                    adResponses.put(responseObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (adUnit.isDummy()) {
                    if (queue.isEmpty()) {
                        queueExhausted = true;
                    }
                    else {
                        loadNextFromQueue(activity, context, queue, bundle);
                    }
                }
                else {
                    adFetchDone=true;
                    listener.onAdLoaded(ad);
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            if(callback!=null){
                                callback.onAdDismissed();
                            }
                            Log.debug("TAG", "The ad was dismissed.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            if(callback!=null){
                                callback.onAdFailedToShow(adError+"");
                            }
                            Log.debug("TAG", "The ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            if(callback!=null){
                                callback.onAdShown();
                            }
                            Log.debug("TAG", "The ad was shown.");
                        }
                    });
                }

                // Unlike the AdMob path this reports unconditionally, since every caller passes a
                // queue.
                reportAdResponses();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                try {
                    JSONObject responseObject=new JSONObject();
                    responseObject.put("p",adUnit.getPriority());
                    responseObject.put("i",adUnit.getAdUnit());
                    responseObject.put("s",adUnit.getAdSourceInt());
                    responseObject.put("type",0);
                    responseObject.put("d",adUnit.isDummy());
                    adResponses.put(responseObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Never null when reached through loadNextFromQueue, which returns early on a null
                // queue.
                if (queue == null) return;
                if (queue.isEmpty()) {
                    if (adUnit.isDummy()) queueExhausted = true;
                    else {
                        adFetchDone=true;
                        if(!houseAdValid){
                            listener.onAdFailed(""+loadAdError);
                        }
                        else listener.onAdLoaded(interstitialAd);
                    }
                }
                else {
                    loadNextFromQueue(activity, context, queue, bundle);
                }

                reportAdResponses();
            }
        });
    }
    /**
     * Sends one POST of every collected record once both waterfalls have finished, meaning
     * adFetchDone and queueExhausted are both true. Example: the event queue's winning load sets
     * adFetchDone, but nothing is sent until the click queue's last dummy unit also sets
     * queueExhausted.
     */
    private void reportAdResponses() {
        if(adFetchDone && queueExhausted && !reportSent){
            reportSent=true;
            JsonObjectRequest reportRequest=new JsonObjectRequest(Request.Method.POST, serverUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Clearing on success and on error lets a later round send its own report.
                        InterstitialAdLoader.this.reportSent=false;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    InterstitialAdLoader.this.reportSent =false;
                    error.printStackTrace();
                }
            }){
                @Override
                public byte[] getBody() {
                    try{
                        requestBody.put("adResponse", adResponses);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // getBytes uses the platform default charset, which on Android is UTF-8,
                    // matching the declared content type.
                    return requestBody.toString().getBytes();
                }
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json; charset=UTF-8");
                    // app is assigned in loadInterstitialAd before any load starts, so it is set
                    // by the time a report can be built.
                    params.put("authorization", app.buildLongToken());
                    return params;
                }
            };
            // Uses the context stored by loadInterstitialAd to reach the shared Volley request
            // queue.
            OneCricketVolley.Companion.getInstance(context).getRequestQueue().add(reportRequest);
        }
    }

    /**
     * Entry point: fills the report body, stores context and app for reportAdResponses, clears the
     * completion flags, then requests the house ad. userData must carry uid; if getString throws,
     * the body fields after it are skipped but the load still proceeds.
     */
    public void loadInterstitialAd(Activity activity,MyApplication app, Context context, String houseAdId, String adManagerId, Bundle extrasBundle, String adOrigin, JSONObject userData, int adType){
        try {
            requestBody.put("ad", houseAdId);
            requestBody.put("uid", userData.getString("uid"));
            requestBody.put("pf", 1);
            requestBody.put("adType", 4);
            requestBody.put("adSpc", adOrigin);
            requestBody.put("vCode", 83);
            requestBody.put("info", "Manufacturer: " + Build.MANUFACTURER + "\nBrand: " + Build.BRAND + "\nModel: " + Build.MODEL + "\nAndroid version: " + Build.VERSION.RELEASE + "\nApi level: " + Build.VERSION.SDK_INT + "\nRelease Version: 25.09.03\nVersion code: 83");
            // 1 when the app reports a Play Store install, otherwise 0.
            requestBody.put("from", app.isInstalledFromPlayStore() ? 1: 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        this.context = context;
        this.app=app;

        // Cleared per call so a new round reports only after its own waterfalls finish.
        adFetchDone = false;
        queueExhausted = false;
        requestHouseAd(activity, context, houseAdId, adManagerId, extrasBundle, userData, adType);
    }

    public void setCallback(InterstitialAdFullScreenContentCallback callback) {
        this.callback = callback;
    }
}
