package one.cricket.app.ads;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.dordelor.ads.AdRequest;
import com.dordelor.ads.AdUnitData;
import com.dordelor.ads.appopen.ParthAppOpenAd;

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

/**
 * Asks the ParthAppOpenAd server for an ad, then walks its priority and fallback ad-unit queues
 * through Google Mobile Ads and posts a record of each attempt in one request.
 */
public class AppOpenAdLoader {
    private final String requestUrl;
    // Loads the 'native-lib' library when this class is loaded.
    static {
        System.loadLibrary("native-lib");
    }

    public native String a();
    private AdLoadListener listener;
    boolean adsDisabled = false;
    /**
     * This is set at the start of loadAppOpenAd and cleared only when the listener receives a
     * final result.
     */
    boolean loadInProgress = false;
    public AppOpenAdLoader(AdLoadListener listener) {
        this.listener = listener;
        // Decode the request URL once in the constructor.
        this.requestUrl = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");
    }

    private void postAdData(MyApplication application, JSONObject adData, JSONArray adResponse) {
        // This adds adResponse to the caller's adData object itself.
        try {
            adData.put("adResponse", adResponse);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The response is ignored and errors are only logged.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //Do nothing. No response needed.
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public byte[] getBody() {
                // Android's default charset is UTF-8, which matches the declared content type.
                return adData.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                // Volley asks for headers when it sends the request, so the token is built at that
                // moment.
                params.put("authorization", application.buildLongToken());
                return params;
            }
        };

        MySingleton.getInstance(application).addToRequestQueue(jsonObjectRequest);
    }

    private void handleAppOpenAd(ParthAppOpenAd ad) {
    }

    private void loadSingleUnit(MyApplication application, String type, String unitID, ParthAppOpenAd ad) {
        Queue<AdUnitData> adUnits = new LinkedList<>();
        adUnits.add(new AdUnitData(AdUnitData.Source.GOOGLE_AD_MANAGER, false, unitID));
        // The outcome reaches the listener, but the attempt record is never posted, because this
        // callback ignores it.
        processAdQueue(application, type, ad, adUnits, new JSONArray(), new AdQueueFinishedCallback() {
            @Override
            public void onQueueFinished(JSONArray adResponse) {
            }
        });
    }

    private interface AdQueueFinishedCallback {
        void onQueueFinished(JSONArray adResponse);
    }
    private void processAdQueue(MyApplication application, String type, ParthAppOpenAd ad, Queue<AdUnitData> adUnits, JSONArray adResponse, AdQueueFinishedCallback callback) {
        // Each step is posted to the main looper so ad loads always start on the main thread, and
        // the walk through the queue unwinds between units instead of nesting deeper inside the
        // previous unit's callback. Callers enter only with at least one unit queued.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Units of any source other than the two Google ones are skipped by re-posting for
                // the next unit.
                AdUnitData adUnitToLoad = adUnits.poll();
                if (adUnitToLoad != null && adUnitToLoad.getAdSource() == AdUnitData.Source.GOOGLE_ADMOB) {
                    loadAdMobAd(application, type, ad, adUnits, adUnitToLoad, callback, adResponse);
                }
                else if (adUnitToLoad != null && adUnitToLoad.getAdSource() == AdUnitData.Source.GOOGLE_AD_MANAGER) {
                    loadAdManagerAd(application, type, ad, adUnits, adUnitToLoad, callback, adResponse);
                }
                else {
                    processAdQueueFrom(AppOpenAdLoader.this, application, type, ad, adUnits, adResponse, callback);
                }
            }
        });
    }

    /**
     * These static bridges let the anonymous callbacks reach instance methods. Each forwards its
     * arguments unchanged.
     */
    static AdLoadListener getListener(AppOpenAdLoader appOpenAdLoader) {
        return appOpenAdLoader.listener;
    }

    static void processAdQueueFrom(AppOpenAdLoader appOpenAdLoader, MyApplication application, String type, ParthAppOpenAd parthAppOpenAd, Queue<AdUnitData> adUnis, JSONArray adResponse, AdQueueFinishedCallback adQueueFinishedCallback) {
        appOpenAdLoader.processAdQueue(application, type, parthAppOpenAd, adUnis, adResponse, adQueueFinishedCallback);
    }

    static void notifyAppOpenAdReady(AppOpenAdLoader appOpenAdLoader, ParthAppOpenAd appOpenAd) {
        appOpenAdLoader.handleAppOpenAd(appOpenAd);
    }

    static void loadSingleUnitFor(AppOpenAdLoader appOpenAdLoader, MyApplication application, String leagueID, String unitID, ParthAppOpenAd parthAppOpenAd) {
        appOpenAdLoader.loadSingleUnit(application, leagueID, unitID, parthAppOpenAd);
    }

    static void sendAdData(AppOpenAdLoader appOpenAdLoader, MyApplication application, JSONObject adData, JSONArray adResponse) {
        appOpenAdLoader.postAdData(application, adData, adResponse);
    }

    private void mergeAdQueues(ParthAppOpenAd ad, MyApplication application, String id, JSONObject adData) {
        // Index 0 tracks the priority queue and index 1 the fallback queue. An empty queue starts
        // as done, so the other queue's callback alone sends the data. For example, 2 priority
        // units and 0 fallback units give {false, true}, and the post happens when the priority
        // queue finishes. If both are empty, nothing is posted. An array is used so the anonymous
        // callbacks can change the flags.
        boolean[] completedQueues = {ad.getAdData().getDummyWaterfallAdUnits().size() == 0, ad.getAdData().getWaterfallAdUnits().size() == 0};

        // Both callbacks append here, so records are in completion order, not in priority order.
        JSONArray mergedResponse = new JSONArray();

        if (ad.getAdData().getDummyWaterfallAdUnits() != null && ad.getAdData().getDummyWaterfallAdUnits().size() > 0) {
            processAdQueue(application, id, ad, ad.getAdData().getDummyWaterfallAdUnits(), new JSONArray(), new AdQueueFinishedCallback() {
                @Override
                public void onQueueFinished(JSONArray adResponse) {
                    // Once both flags are set, later calls are ignored, so adData is sent when the
                    // second of the two queues finishes.
                    if (!completedQueues[0] || !completedQueues[1]) {
                        completedQueues[0] = true;

                        // Merge the response manually
                        for (int i = 0; i < adResponse.length(); i++) {
                            try {
                                mergedResponse.put(adResponse.get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (completedQueues[1]) {
                            sendAdData(AppOpenAdLoader.this, application, adData, mergedResponse);
                        }
                    }
                }
            });
        }

        if (ad.getAdData().getWaterfallAdUnits() != null && ad.getAdData().getWaterfallAdUnits().size() > 0) {
            processAdQueue(application, id, ad, ad.getAdData().getWaterfallAdUnits(), new JSONArray(), new AdQueueFinishedCallback() {
                @Override
                public void onQueueFinished(JSONArray adResponse) {
                    if (!completedQueues[0] || !completedQueues[1]) {
                        completedQueues[1] = true;

                        // Merge the response manually
                        for (int i = 0; i < adResponse.length(); i++) {
                            try {
                                mergedResponse.put(adResponse.get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (completedQueues[0]) {
                            sendAdData(AppOpenAdLoader.this, application, adData, mergedResponse);
                        }
                    }
                }
            });
        }
    }
    static void mergeAdQueuesFrom(AppOpenAdLoader appOpenAdLoader, ParthAppOpenAd parthAppOpenAd, MyApplication application, String leagueID, JSONObject postData) {
        appOpenAdLoader.mergeAdQueues(parthAppOpenAd, application, leagueID, postData);
    }

    public void loadAppOpenAd(MyApplication application, String leagueID, String unitID, JSONObject uidObject) {
        this.loadInProgress = true;
        final JSONObject postData = new JSONObject();
        try {
            postData.put("ad", leagueID);
            // If uidObject has no "uid", getString throws and every later field is left out, since
            // they all share one try.
            postData.put("uid", uidObject.getString("uid"));
            postData.put("adSpc", "AppOpenAd");
            postData.put("pf",1);
            postData.put("adType",6);
            postData.put("subType","0");
            // This value and "Version code" in info must stay the same number.
            postData.put("vCode", 83);
            postData.put("info", "Manufacturer: " + Build.MANUFACTURER + "\n" +
                    "Brand: " + Build.BRAND + "\n" +
                    "Model: " + Build.MODEL + "\n" +
                    "Android version: " + Build.VERSION.RELEASE + "\n" +
                    "Api level: " + Build.VERSION.SDK_INT + "\n" +
                    "Release Version: 25.09.03\n" +
                    "Version code: 83");
            postData.put("from", (application.isInstalledFromPlayStore() ? 1 : 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParthAppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback = new ParthAppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailed(String s) {
                //In case of failure, we will ask for a single Ad using unitID
                loadSingleUnitFor(AppOpenAdLoader.this, application, leagueID, unitID, null);
                super.onAdFailed(s);
            }

            @Override
            public void onAdLoaded(ParthAppOpenAd ad) {
                // A status other than -1 means the server's ad can be delivered. It is handed over
                // at once only when no priority units must be tried first. Otherwise it is used
                // when the last real unit fails.
                if (ad.getAdData().getShowGapTime() != -1) {
                    if (ad.getAdData().getDummyWaterfallAdUnits().size() == 0) { //Only fire immediately if there are no priority ad units.
                        getListener(AppOpenAdLoader.this).onAdLoaded(ad);
                        loadInProgress = false;
                    }
                } else {
                    if (ad.getAdData().getDummyWaterfallAdUnits().size() == 0) {
                        notifyAppOpenAdReady(AppOpenAdLoader.this, ad);
                        loadSingleUnitFor(AppOpenAdLoader.this, application, leagueID, unitID, ad);
                    }
                }
                // This always runs, so both queues are walked and reported even after an immediate
                // delivery.
                mergeAdQueuesFrom(AppOpenAdLoader.this, ad, application, leagueID, postData);
                super.onAdLoaded(ad);
            }
        };
        ParthAppOpenAd.loadAppOpenAd(null, application, leagueID, new AdRequest(application), 0, appOpenAdLoadCallback, uidObject);

    }


    /**
     * adData must carry "uid", as loadAppOpenAd reads it from there.
     */
    public void loadAd(MyApplication application, String id, String unitID, JSONObject adData) {
        this.loadAppOpenAd(application, id, unitID, adData);
    }

    public void loadAdManagerAd(MyApplication application, String type, ParthAppOpenAd ad, Queue<AdUnitData> adUnits, AdUnitData adUnitToLoad, AdQueueFinishedCallback callback, JSONArray adResponse) {
        // This returns without calling the callback, so the queue stops here, its records are
        // never posted and loadInProgress is left as it is.
        if (adsDisabled) {
            return;
        }
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AppOpenAd.load(application, adUnitToLoad.getAdUnit(), adRequest, new AppOpenAd.AppOpenAdLoadCallback() {
            public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
                // Every attempt adds one record: p is the priority, i the unit id, s the source
                // code, type is 1 for filled and 0 for failed, and d is the dummy flag.
                JSONObject adResponseObject = new JSONObject();
                try {
                    adResponseObject.put("p", adUnitToLoad.getPriority());
                    adResponseObject.put("i", adUnitToLoad.getAdUnit());
                    adResponseObject.put("s", adUnitToLoad.getAdSourceInt());
                    adResponseObject.put("type", 1);
                    adResponseObject.put("d", adUnitToLoad.isDummy());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adResponse.put(adResponseObject);
                // A dummy unit that fills is only logged and the walk continues. A real fill ends
                // the queue, and the units behind it are not tried.
                if (adUnitToLoad.isDummy()) {
                    if (!adUnits.isEmpty()) {
                        processAdQueueFrom(AppOpenAdLoader.this, application, type, ad, adUnits, adResponse, callback);
                    } else {
                        callback.onQueueFinished(adResponse); //Notify that queue processing is complete. Keep track of this in Merge queues method.
                    }
                } else {
                    getListener(AppOpenAdLoader.this).onAdLoaded(appOpenAd);
                    loadInProgress = false;
                    callback.onQueueFinished(adResponse); //Notify that queue processing is complete. Keep track of this in Merge queues method.
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                JSONObject adResponseObject = new JSONObject();
                try {
                    adResponseObject.put("p", adUnitToLoad.getPriority());
                    adResponseObject.put("i", adUnitToLoad.getAdUnit());
                    adResponseObject.put("s", adUnitToLoad.getAdSourceInt());
                    adResponseObject.put("type", 0);
                    adResponseObject.put("d", adUnitToLoad.isDummy());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adResponse.put(adResponseObject);
                // After a failure the next unit is tried. At the end of the queue, a non-dummy
                // last unit decides the final result: the server ad when its status allows it,
                // otherwise a failure.
                if (!adUnits.isEmpty()) {
                    processAdQueueFrom(AppOpenAdLoader.this, application, type, ad, adUnits, adResponse, callback); //Will lead to the callback being fired.
                } else {
                    callback.onQueueFinished(adResponse); //Notify that queue processing is complete. Keep track of this in Merge queues method.
                    if (!adUnitToLoad.isDummy()) { //If the last ad unit is not a dummy, notify the listener
                        if (ad != null && ad.getAdData().getShowGapTime() != -1) {
                            getListener(AppOpenAdLoader.this).onAdLoaded(ad);
                        } else {
                            getListener(AppOpenAdLoader.this).onAdFailed("" + loadAdError.getMessage());
                        }
                        loadInProgress = false;
                    }
                }
                // This fires for every failed unit, on top of any final result sent above.
                getListener(AppOpenAdLoader.this).onAdFailed("" + loadAdError);
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
            }
        });
    }


    public void loadAdMobAd(MyApplication application, String type, ParthAppOpenAd ad, Queue<AdUnitData> adUnits, AdUnitData adUnitToLoad, AdQueueFinishedCallback callback, JSONArray adResponse) {
        if (adsDisabled) {
            return;
        }
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        AppOpenAd.load(application, adUnitToLoad.getAdUnit(), adRequest, new AppOpenAd.AppOpenAdLoadCallback() {
            public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
                JSONObject adResponseObject = new JSONObject();
                try {
                    adResponseObject.put("p", adUnitToLoad.getPriority());
                    adResponseObject.put("i", adUnitToLoad.getAdUnit());
                    adResponseObject.put("s", adUnitToLoad.getAdSourceInt());
                    adResponseObject.put("type", 1);
                    adResponseObject.put("d", adUnitToLoad.isDummy());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adResponse.put(adResponseObject);
                if (adUnitToLoad.isDummy()) {
                    if (!adUnits.isEmpty()) {
                        processAdQueueFrom(AppOpenAdLoader.this, application, type, ad, adUnits, adResponse, callback);
                    } else {
                        callback.onQueueFinished(adResponse); //Notify that queue processing is complete. Keep track of this in Merge queues method.
                    }
                } else {
                    getListener(AppOpenAdLoader.this).onAdLoaded(appOpenAd);
                    loadInProgress = false;
                    callback.onQueueFinished(adResponse); //Notify that queue processing is complete. Keep track of this in Merge queues method.
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                JSONObject adResponseObject = new JSONObject();
                try{
                    adResponseObject.put("p", adUnitToLoad.getPriority());
                    adResponseObject.put("i", adUnitToLoad.getAdUnit());
                    adResponseObject.put("s", adUnitToLoad.getAdSourceInt());
                    adResponseObject.put("type", 0);
                    adResponseObject.put("d", adUnitToLoad.isDummy());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adResponse.put(adResponseObject);
                if (!adUnits.isEmpty()) {
                    processAdQueueFrom(AppOpenAdLoader.this, application, type, ad, adUnits, adResponse, callback); //Will lead to the callback being fired.
                } else {
                    callback.onQueueFinished(adResponse); //Notify that queue processing is complete. Keep track of this in Merge queues method.
                    if (!adUnitToLoad.isDummy()) { //If the last ad unit is not a dummy, notify the listener
                        if (ad != null && ad.getAdData().getShowGapTime() != -1) {
                            getListener(AppOpenAdLoader.this).onAdLoaded(ad);
                        } else {
                            getListener(AppOpenAdLoader.this).onAdFailed("" + loadAdError.getMessage());
                        }
                        loadInProgress = false;
                    }
                }
                getListener(AppOpenAdLoader.this).onAdFailed("" + loadAdError);
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
            }
        });
    }
}
