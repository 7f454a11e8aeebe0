/*
 * Loads one banner, trying the BannerAdView ad first and then Google Ad Manager and AdMob units.
 * When that ad loads, its dummy and real waterfall queues are walked one unit at a time on the
 * main thread. Each failed unit adds a record to a JSON array, and once the queues run out the
 * merged records are posted with the request payload. The listener hears onAdViewReady or
 * onAdFailed from whichever step ends the load. loading, paused, adView and adRequest are shared
 * by these callbacks, and release() clears the listener and the Ad Manager view.
 */
package one.cricket.app.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.dordelor.ads.AdRequest;
import com.dordelor.ads.AdUnitData;
import com.dordelor.ads.banner.BannerAd;
import com.dordelor.ads.banner.BannerAdBridge;
import com.dordelor.ads.banner.BannerAdLoadCallback;
import com.dordelor.ads.banner.BannerAdView;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import one.cricket.app.MyApplication;
import one.cricket.app.StaticHelper;
import one.cricket.app.utils.MySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAdLoader {
    /**
     * Set true when a load starts. Cleared only when the listener is told the result for a
     * non-dummy unit, or when the own ad is ready without dummy units or without waterfall units.
     */
    boolean loading = false;
    /**
     * When true, loadAdManagerBanner and loadAdMobBanner return before loading, so a queue stops
     * where it is and never calls its finish callback; setting it false again does not resume that
     * queue.
     */
    boolean paused = false;

    /**
     * Set to null by release(); advanceQueue and the last-unit failure branches check for null
     * before reporting.
     */
    private AdLoadListener listener;


    /**
     * Endpoint for postAdResponse: the native a() result is run through StaticHelper.decode, read
     * as UTF-8, and has its newlines removed.
     */
    private final String adUnitUrl;

    /**
     * Ad Manager view of the most recent loadAdManagerBanner; each Ad Manager unit replaces it,
     * and release() destroys it.
     */
    private AdManagerAdView adView;
    /**
     * Built lazily by the first Ad Manager load and reused by later ones until release() sets it
     * to null.
     */
    private AdManagerAdRequest adRequest;

    static {
        // Runs when the class is initialized, so the library is loaded before the constructor
        // calls a().
        System.loadLibrary("native-lib");
    }

    public BannerAdLoader(AdLoadListener listener) {
        adUnitUrl = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");

        this.listener = listener;
    }

    //set url api in native
    public native String a();

    /**
     * Forwards unchanged; adSb becomes secKey, the value given to the single Ad Manager unit that
     * is tried when the BannerAdView ad fails.
     */
    public void loadBannerAd(Activity context, String traceId, String sectionName, String adSb, Bundle bundle, JSONObject adData, long startTime) {
        loadBanner(context, traceId, sectionName, adSb, bundle, adData, startTime);

    }

    /**
     * traceId is both the BannerAdView unit id and the "ad" field of the payload. adData must
     * supply "uid" and "subType", and it is also passed on to BannerAdView.load.
     */
    public void loadBanner(Activity context, String traceId, String sectionName, String secKey, Bundle bundle, JSONObject adData, long startTime) {

        loading = true;
        // A fresh view per call; the Ad Manager and AdMob paths receive it only as the view they
        // report as ready.
        BannerAdView adView = new BannerAdView(context);
        adView.setAdUnitId(traceId);
        String key = sectionName;

        // Built once per load and later filled in by postAdResponse, which adds "adResponse" to
        // this same object before sending it.
        JSONObject payload = new JSONObject();
        try {
            payload.put("ad", traceId); //ad unit id
            payload.put("uid", adData.getString("uid")); //user id

            payload.put("adSpc", key);
            payload.put("pf", 1); //platform (Android)

            payload.put("adType", 2);

            // Subtype "4" is sent as "2", so an inline banner is reported with the medium
            // rectangle subtype; any other value is sent as given.
            payload.put("subType", adData.getString("subType").equals("4") ? "2" : adData.getString("subType"));
            payload.put("vCode", 83); //version code
            payload.put("info", "Manufacturer: " + Build.MANUFACTURER
                    + "\nBrand: " + Build.BRAND
                    + "\nModel: " + Build.MODEL
                    + "\nAndroid version: " + Build.VERSION.RELEASE
                    + "\nApi level: " + Build.VERSION.SDK_INT
                    + "\nRelease Version: 25.09.03"
                    + "\nVersion code: 83");
            payload.put("from", ((MyApplication) context.getApplication()).isInstalledFromPlayStore() ? 1 : 0); //0 - not installed from play store , 1 - installed from play store

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Default for subType "1", for any unknown value, and when subType is missing (the switch
        // then throws and is logged).
        BannerAd.AdSize selectedAdSize = BannerAd.AdSize.STICKY_BANNER;

        try {
            switch (adData.getString("subType")) {

                case "1":
                    break;
                case "2":
                    selectedAdSize = BannerAd.AdSize.MEDIUM_RECTANGLE;
                    break;
                case "4":
                    selectedAdSize = BannerAd.AdSize.INLINE_BANNER;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Final copy so the anonymous callbacks below can capture the chosen size.
        BannerAd.AdSize adSize = selectedAdSize;
        // the own ad view shows inline banners as medium rectangles
        adView.setAdSize(adSize == BannerAd.AdSize.INLINE_BANNER ? BannerAd.AdSize.MEDIUM_RECTANGLE : adSize);

        BannerAdView ad = adView;
        ad.load(new AdRequest(context), new BannerAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(String message) {
                // The view is reset, and one Ad Manager unit is tried with no BannerAd and no
                // view. If that unit also fails, the listener gets onAdFailed, because the ad it
                // checks is null.
                releaseView(BannerAdLoader.this, ad);
                startAdManagerLoad(BannerAdLoader.this, context, traceId, bundle, adSize, secKey, null, null);
                super.onAdFailedToLoad(message);

            }

            @Override
            public void onAdLoaded(BannerAd bannerAd) {
                // A show gap time of -1 is treated as no showable own ad. With dummy units
                // present, the ready own ad is reported here only when the waterfall is empty;
                // otherwise the queues decide.
                if (bannerAd.getShowGapTime() != -1) {
                    // Example: 2 dummy units and 0 real units reports here; 2 dummy and 3 real
                    // leaves the report to the last real unit that fails in the queues.
                    if (bannerAd.getDummyWaterfallAdUnits().size() == 0 || bannerAd.getWaterfallAdUnits().size() == 0) {
                        getListener(BannerAdLoader.this).onAdViewReady(ad);
                        loading = false;
                    }
                } else {
                    // Unshowable and no dummy units: the single Ad Manager unit is tried with this
                    // bannerAd. Its failure then reports onAdFailed, since the show gap time is
                    // -1.
                    if (bannerAd.getDummyWaterfallAdUnits().size() == 0) {
                        releaseView(BannerAdLoader.this, ad);
                        startAdManagerLoad(BannerAdLoader.this, context, traceId, bundle, adSize, secKey, bannerAd, null);
                    }
                }
                // Runs in every branch, so the waterfall queues start even after a ready report or
                // a switch to Ad Manager.
                startAdQueues(BannerAdLoader.this, bannerAd, context, traceId, bundle, adSize, payload, ad);

                super.onAdLoaded(bannerAd);
            }
        }, adData, new BannerAdBridge() {
            @Override
            public void onAdEvent() {
                // Bridge events from the BannerAdView ad are passed to the listener as clicks.
                getListener(BannerAdLoader.this).onAdClicked();
                super.onAdEvent();
            }
        }, startTime);
    }

    /**
     * These static accessors and forwarders take the loader as an argument and are how the
     * anonymous callbacks reach instance state and private methods.
     */
    static AdManagerAdRequest getAdRequest(BannerAdLoader bannerAdLoader) {
        return bannerAdLoader.adRequest;

    }

    /**
     * Called with a queue's failure records when the queue runs out. It is not called when a unit
     * loads, and it is not called when paused stops the walk.
     */
    interface AdQueueFinishedCallback {
        void onQueueFinished(JSONArray adResponse);
    }

    static AdLoadListener getListener(BannerAdLoader bannerAdLoader) {
        return bannerAdLoader.listener;
    }

    static AdManagerAdView getAdView(BannerAdLoader bannerAdLoader) {
        return bannerAdLoader.adView;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Must come after the last use: afterwards getListener returns null, and the next Ad Manager
     * load builds a new request.
     */
    public void release() {
        StaticHelper.destroyAdView(adView);
        adRequest = null;
        listener = null;
        adView = null;


    }

    static void setAdView(BannerAdLoader bannerAdLoader, AdManagerAdView adView) {
        bannerAdLoader.adView = adView;
    }

    static void setAdRequest(BannerAdLoader bannerAdLoader, AdManagerAdRequest adRequest) {
        bannerAdLoader.adRequest = adRequest;
    }

    static void startAdQueues(BannerAdLoader bannerAdLoader, BannerAd bannerAd, Activity context, String traceId, Bundle bundle, BannerAd.AdSize adSize, JSONObject payload, View ad) {
        bannerAdLoader.loadAdQueues(bannerAd, context, traceId, bundle, adSize, payload, ad);

    }

    static void startAdManagerLoad(BannerAdLoader bannerAdLoader, Activity context, String traceId, Bundle bundle, BannerAd.AdSize adSize, String secKey, BannerAd ad, View adView) {
        bannerAdLoader.requestAdManagerBanner(context, traceId, bundle, adSize, secKey, ad, adView);
    }

    static void releaseView(BannerAdLoader bannerAdLoader, View ad) {
        bannerAdLoader.destroyView(ad);
    }

    static void relayAdResponse(BannerAdLoader bannerAdLoader, Activity context, JSONObject payload, JSONArray adResponse) {
        bannerAdLoader.postAdResponse(context, payload, adResponse);
    }

    static void continueQueueLoad(BannerAdLoader bannerAdLoader, Activity context, String traceId, Bundle bundle, BannerAd.AdSize adSize, BannerAd bannerAd, Queue adUnitDataQueue, View adView, JSONArray adResponse, BannerAdLoader.AdQueueFinishedCallback callback) {
        bannerAdLoader.postQueueLoad(context, traceId, bundle, adSize, bannerAd, adUnitDataQueue, adView, adResponse, callback);
    }

    /**
     * Adds the records to the shared payload, then POSTs it as JSON with an authorization header
     * from buildLongToken. The response is ignored and errors are only logged.
     */
    private void postAdResponse(Activity context, JSONObject payload, JSONArray adResponse) {
        try {
            payload.put("adResponse", adResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, adUnitUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, error -> {
            error.printStackTrace();

        }) {
            @Override
            public byte[] getBody() {
                return payload.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("authorization", ((MyApplication) context.getApplication()).buildLongToken());
                return headers;
            }
        };
        // Runs on the request queue from MySingleton, not on the caller's thread.
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reached when the polled unit is null or not a Google source; that unit is skipped. If units
     * remain, the next one is scheduled; otherwise the queue finishes, and only a skipped
     * non-dummy unit reports to the listener. A null unit from an empty queue never does.
     */
    private void advanceQueue(AdUnitData adUnitData, Activity context, String traceId, Bundle bundle, BannerAd.AdSize adSize, BannerAd ad, Queue adUnitDataQueue, View adView, JSONArray adResponse, BannerAdLoader.AdQueueFinishedCallback callback) {
        if (!adUnitDataQueue.isEmpty()) {
            postQueueLoad(context, traceId, bundle, adSize, ad, adUnitDataQueue, adView, adResponse, callback);
            return;
        }
        callback.onQueueFinished(adResponse);
        if (adUnitData != null && !adUnitData.isDummy() && listener != null) {
            if (ad != null && ad.getShowGapTime() != -1) {
                listener.onAdViewReady(adView);
            } else {
                listener.onAdFailed("No ad available");
            }
            loading = false;
        }
    }

    /**
     * Detaches the listener before destroying or resetting; views of any other type, and null, are
     * left untouched.
     */
    private void destroyView(View adView) {
        if (adView instanceof AdView) {
            ((AdView) adView).setAdListener(null);
            ((AdView) adView).destroy();
        } else if (adView instanceof BannerAdView) {
            ((BannerAdView) adView).setAdListener(null);
            ((BannerAdView) adView).reset();
        }
    }

    /**
     * Takes the head of the shared queue and sends it to the loader for its source. The queue is
     * drained in place, so each unit is tried at most once.
     */
    private void pollAndLoadNext(Queue adUnitDataQueue, Activity context, String traceId, Bundle bundle, BannerAd.AdSize adSize, BannerAd ad, View adView, BannerAdLoader.AdQueueFinishedCallback callback, JSONArray adResponse) {
        AdUnitData adUnitData = (AdUnitData) adUnitDataQueue.poll();
        if (adUnitData != null && adUnitData.getAdSource() == AdUnitData.Source.GOOGLE_ADMOB) {
            loadAdMobBanner(context, traceId, bundle, adSize, ad, adView, adUnitDataQueue, adUnitData, callback, adResponse);
            return;
        }
        if (adUnitData != null && adUnitData.getAdSource() == AdUnitData.Source.GOOGLE_AD_MANAGER) {
            loadAdManagerBanner(context, traceId, bundle, adSize, ad, adView, adUnitDataQueue, adUnitData, callback, adResponse);
            return;
        }
        advanceQueue(adUnitData, context, traceId, bundle, adSize, ad, adUnitDataQueue, adView, adResponse, callback);
    }

    /**
     * A one-unit, non-dummy queue; its finish callback is empty, so the failure record of this
     * path is never posted.
     */
    private void requestAdManagerBanner(Activity context, String traceId, Bundle bundle, BannerAd.AdSize adSize, String secKey, BannerAd ad, View adView) {
        Queue adUnitDataQueue = new LinkedList();
        adUnitDataQueue.add(new AdUnitData(AdUnitData.Source.GOOGLE_AD_MANAGER, false, secKey));
        postQueueLoad(context, traceId, bundle, adSize, ad, adUnitDataQueue, adView, new JSONArray(), new BannerAdLoader.AdQueueFinishedCallback() {
            @Override
            public void onQueueFinished(JSONArray adResponse) {

            }
        });
    }

    /**
     * Posting to the main looper makes each step run after the current callback returns, instead
     * of nesting inside it.
     */
    private void postQueueLoad(Activity context, String traceId, Bundle bundle, BannerAd.AdSize adSize, BannerAd ad, Queue adUnitDataQueue, View adView, JSONArray adResponse, BannerAdLoader.AdQueueFinishedCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> pollAndLoadNext(adUnitDataQueue, context, traceId, bundle, adSize, ad, adView, callback, adResponse));
    }

    /**
     * flags[0] and flags[1] mark the dummy and real queues as finished; an empty queue counts as
     * finished from the start. Both queues run interleaved on the main thread and share
     * mergedJson. Example: 2 failed dummy units and 1 failed real unit give 3 records, posted by
     * whichever queue finishes second.
     */
    private void loadAdQueues(BannerAd bannerAd, Activity context, String traceId, Bundle bundle, BannerAd.AdSize adSize, JSONObject payload, View ad) {
        boolean[] flags = new boolean[]{bannerAd.getDummyWaterfallAdUnits().size() == 0, bannerAd.getWaterfallAdUnits().size() == 0};
        JSONArray mergedJson = new JSONArray();
        if (bannerAd.getDummyWaterfallAdUnits() != null && bannerAd.getDummyWaterfallAdUnits().size() > 0) {
            postQueueLoad(context, traceId, bundle, adSize, bannerAd, bannerAd.getDummyWaterfallAdUnits(), ad, new JSONArray(), new AdQueueFinishedCallback() {
                @Override
                public void onQueueFinished(JSONArray adResponse) {
                    // Once both queues are done, a later call is ignored, so the records are
                    // posted only once.
                    if (flags[0] && flags[1]) {
                        return;
                    }
                    flags[0] = true;
                    for (int i = 0; i < adResponse.length(); i++) {
                        try {
                            mergedJson.put(adResponse.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Posts only if the real queue is already done or was empty.
                    if (flags[1]) {
                        relayAdResponse(BannerAdLoader.this, context, payload, mergedJson);
                    }

                }
            });

        }

        if (bannerAd.getWaterfallAdUnits() != null && bannerAd.getWaterfallAdUnits().size() > 0) {
            postQueueLoad(context, traceId, bundle, adSize, bannerAd, bannerAd.getWaterfallAdUnits(), ad, new JSONArray(), new BannerAdLoader.AdQueueFinishedCallback() {
                @Override
                public void onQueueFinished(JSONArray adResponse) {
                    if (flags[0] && flags[1]) {
                        return;
                    }
                    flags[1] = true;
                    for (int i = 0; i < adResponse.length(); i++) {
                        try {
                            mergedJson.put(adResponse.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // Mirror of the dummy case: posts only when the dummy queue has already
                    // finished.
                    if (flags[0]) {
                        relayAdResponse(BannerAdLoader.this, context, payload, mergedJson);
                    }

                }
            });

        }
    }


    /**
     * Replaces the adView field with a new Ad Manager view on the main thread and loads it with
     * the shared lazily built request. A failure adds a record and moves on to the next unit.
     */
    public void loadAdManagerBanner(Activity context, String traceId, Bundle bundle, BannerAd.AdSize adSize, BannerAd ad, View adView, Queue adUnitDataQueue, AdUnitData adUnitData, BannerAdLoader.AdQueueFinishedCallback callback, JSONArray adResponse) {
        if (paused) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setAdView(BannerAdLoader.this, new AdManagerAdView(context));
                getAdView(BannerAdLoader.this).setAdUnitId(adUnitData.getAdUnit());
                // STICKY_BANNER uses the helper's banner size. Medium and inline sizes offer a
                // 320-wide inline adaptive size, FLUID, and 300x250. LARGE_RECTANGLE offers
                // LARGE_BANNER, and any other size sets none.
                if (adSize == BannerAd.AdSize.STICKY_BANNER) {
                    getAdView(BannerAdLoader.this).setAdSizes(StaticHelper.getBannerAdSize(context));
                } else if (adSize == BannerAd.AdSize.MEDIUM_RECTANGLE || adSize == BannerAd.AdSize.INLINE_BANNER) {
                    getAdView(BannerAdLoader.this).setAdSizes(AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, 320), AdSize.FLUID, AdSize.MEDIUM_RECTANGLE);
                } else if (adSize == BannerAd.AdSize.LARGE_RECTANGLE) {
                    getAdView(BannerAdLoader.this).setAdSizes(AdSize.LARGE_BANNER);
                }
                getAdView(BannerAdLoader.this).setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        // Ad SDK clicks are reported as impressions here, and impressions below as
                        // clicks.
                        getListener(BannerAdLoader.this).onAdImpression();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        releaseView(BannerAdLoader.this, getAdView(BannerAdLoader.this));
                        JSONObject obj = new JSONObject();
                        try {
                            // Record fields: priority, unit id, source number, type 0 and the
                            // dummy flag.
                            obj.put("p", adUnitData.getPriority());
                            obj.put("i", adUnitData.getAdUnit());
                            obj.put("s", adUnitData.getAdSourceInt());
                            obj.put("type", 0);
                            obj.put("d", adUnitData.isDummy());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adResponse.put(obj);
                        // Units remain: the next one is scheduled. Otherwise the queue finishes,
                        // and a failed non-dummy last unit reports. Example: a show gap time of 30
                        // reports the BannerAdView view as ready, while -1 reports onAdFailed with
                        // Google's error message.
                        if (!adUnitDataQueue.isEmpty()) {
                            continueQueueLoad(BannerAdLoader.this, context, traceId, bundle, adSize, ad, adUnitDataQueue, adView, adResponse, callback);
                        } else {
                            callback.onQueueFinished(adResponse);

                            if (!adUnitData.isDummy() && getListener(BannerAdLoader.this) != null) {
                                if (ad != null && ad.getShowGapTime() != -1) {
                                    getListener(BannerAdLoader.this).onAdViewReady(adView);
                                } else {
                                    getListener(BannerAdLoader.this).onAdFailed("" + adError.getMessage());
                                }
                                loading = false;
                            }
                        }
                        super.onAdFailedToLoad(adError);

                    }

                    @Override
                    public void onAdImpression() {
                        getListener(BannerAdLoader.this).onAdClicked();
                        super.onAdImpression();
                    }

                    // Empty, so a unit that loads ends its queue with no finish callback and no
                    // listener report.
                    @Override
                    public void onAdLoaded() {
                    }
                });
                // Created once and reused, so every Ad Manager unit loads with the same request.
                if (getAdRequest(BannerAdLoader.this) == null) {
                    setAdRequest(BannerAdLoader.this, new AdManagerAdRequest.Builder().build());
                }

                getAdView(BannerAdLoader.this).loadAd(getAdRequest(BannerAdLoader.this));
            }
        });
    }

    /**
     * Same walk as the Ad Manager loader, but with a new AdView for each unit that is never stored
     * in the adView field, and a default request built each time.
     */
    public void loadAdMobBanner(Activity context, String traceId, Bundle bundle, BannerAd.AdSize adSize, BannerAd ad, View adView, Queue adUnitDataQueue, AdUnitData adUnitData, BannerAdLoader.AdQueueFinishedCallback callback, JSONArray adResponse) {
        if (paused) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdView adMobAdView = new AdView(context);
                adMobAdView.setAdUnitId(adUnitData.getAdUnit());

                // Stays BANNER only when adSize matches none of the cases below.
                AdSize admobSize = AdSize.BANNER;
                if (adSize == BannerAd.AdSize.STICKY_BANNER) {

                    admobSize = StaticHelper.getBannerAdSize(context);

                } else if (adSize == BannerAd.AdSize.MEDIUM_RECTANGLE) {
                    admobSize = AdSize.MEDIUM_RECTANGLE;
                } else if (adSize == BannerAd.AdSize.LARGE_RECTANGLE) {
                    admobSize = AdSize.LARGE_BANNER;
                } else if (adSize == BannerAd.AdSize.INLINE_BANNER) {
                    // Unlike the Ad Manager path, the inline banner gets only the 320-wide inline
                    // adaptive size.
                    admobSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, 320);

                }

                adMobAdView.setAdSize(admobSize);
                adMobAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        getListener(BannerAdLoader.this).onAdImpression();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // The view is destroyed before the record is written, so a failed unit
                        // keeps no listener.
                        releaseView(BannerAdLoader.this, adMobAdView);
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("p", adUnitData.getPriority());
                            obj.put("i", adUnitData.getAdUnit());
                            obj.put("s", adUnitData.getAdSourceInt());
                            obj.put("type", 0);
                            obj.put("d", adUnitData.isDummy());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adResponse.put(obj);
                        // The continue-or-finish logic and the report rule are the same as in
                        // loadAdManagerBanner.
                        if (!adUnitDataQueue.isEmpty()) {
                            continueQueueLoad(BannerAdLoader.this, context, traceId, bundle, adSize, ad, adUnitDataQueue, adView, adResponse, callback);
                        } else {
                            callback.onQueueFinished(adResponse);
                            if (!adUnitData.isDummy() && getListener(BannerAdLoader.this) != null) {
                                if (ad != null && ad.getShowGapTime() != -1) {
                                    getListener(BannerAdLoader.this).onAdViewReady(adView);
                                } else {
                                    getListener(BannerAdLoader.this).onAdFailed("" + adError.getMessage());
                                }
                                loading = false;
                            }
                        }
                        super.onAdFailedToLoad(adError);
                    }

                    @Override
                    public void onAdImpression() {
                        getListener(BannerAdLoader.this).onAdClicked();
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {

                    }
                });
                adMobAdView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        });
    }

}
