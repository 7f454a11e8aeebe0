/*
 * Drives a waterfall of Google native ad loads for one placement and reports the result to an
 * AdLoadListener. The load callback in NativeAdLoader$1 decides whether an ad is usable and hands
 * queues to loadFromQueue. loadFromQueue polls one unit at a time and loads it with loadAdMobAd or
 * loadAdManagerAd. Each failure appends a record to adResponses and either loads the next unit or,
 * when the queue is empty, marks the primary or fallback side done. Once both sides are done,
 * sendAdResponses posts all the records in one request.
 */
package one.cricket.app.ads;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.dordelor.ads.AdUnitData;
import com.dordelor.ads.nativeAd.NativeAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdLoader {

    /**
     * This is the usable ad stored by the load callback; it is handed to the listener's onAdLoaded
     * when a fallback queue runs out while loading is true.
     */
    private NativeAd nativeAd;
    private Context context;
    private MyApplication app;
    private AdLoadListener listener;
    /**
     * This is true only after the load callback stored a usable ad, and it decides between
     * onAdFailed and onAdLoaded when a fallback queue ends.
     */
    private boolean loading;
    /**
     * Both flags must be true before sendAdResponses posts. Primary is set by an empty tracking
     * queue or an exhausted queue whose last unit is dummy; fallback is set by an empty event
     * queue or an exhausted queue whose last unit is not dummy.
     */
    private boolean primaryQueueDone;
    private boolean fallbackQueueDone;
    /**
     * This prevents a second POST while one is pending, and both the success and error handlers
     * clear it.
     */
    private boolean requestInFlight;
    private String requestUrl;
    private JSONObject requestBody;
    /**
     * One record is appended per failed Google load, from every queue. Nothing here clears the
     * array, so each POST carries every record gathered so far.
     */
    private JSONArray adResponses = new JSONArray();

    static {
        // This runs once, when the class is first initialized; if the library cannot be found, an
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("native-lib");
    }

    public NativeAdLoader(AdLoadListener listener) {
        this.listener = listener;
    }

    // Accessors used by the load callback
    static AdLoadListener getListener(NativeAdLoader loader) {
        return loader.listener;
    }

    static boolean isLoading(NativeAdLoader loader) {
        return loader.loading;
    }

    static void setPrimaryQueueDone(NativeAdLoader loader, boolean primaryQueueDone) {
        loader.primaryQueueDone = primaryQueueDone;
    }

    static void setFallbackQueueDone(NativeAdLoader loader, boolean fallbackQueueDone) {
        loader.fallbackQueueDone = fallbackQueueDone;
    }

    static void setLoading(NativeAdLoader loader, boolean loading) {
        loader.loading = loading;
    }

    static void setNativeAd(NativeAdLoader loader, NativeAd nativeAd) {
        loader.nativeAd = nativeAd;
    }

    /**
     * This lets the callback class start a queue walk through the private loadFromQueue.
     */
    static void continueLoading(NativeAdLoader loader, Context context, Queue adQueue, int adChoicesPlacement) {
        loader.loadFromQueue(context, adQueue, adChoicesPlacement);
    }

    private void sendAdResponses() {
        // The POST is sent only once both sides are done and no request is pending; any other call
        // does nothing. For example, if the tracking queue empties first, primaryQueueDone is true
        // but nothing is sent until the fallback side also finishes.
        if (fallbackQueueDone && primaryQueueDone && !requestInFlight) {
            requestInFlight = true;

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    requestUrl,
                    null,
                    response -> {

                        try {
                            // Clearing the flag allows a later batch to be posted; the response
                            // body is not read.
                            requestInFlight = false;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        requestInFlight = false;
                        error.printStackTrace();
                    }) {

                @Override
                public byte[] getBody() {
                    try {
                        // The records are attached when Volley serializes the request rather than
                        // when it is built, so records appended before sending are included; put
                        // replaces any earlier adResponse value.
                        requestBody.put("adResponse", adResponses);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Calling getBytes with no charset uses the platform default, which is UTF-8
                    // on Android and matches the declared content type.
                    return requestBody.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    // The token is built anew for each request.
                    headers.put("authorization", app.buildLongToken());
                    return headers;
                }
            };

            // Adding the request to the shared Volley queue makes the POST asynchronous, and
            // Volley runs the handlers above later on the main thread.
            OneCricketVolley.Companion.getInstance(context).getRequestQueue().add(request);
        }
    }

    private void loadFromQueue(Context context, Queue<AdUnitData> adQueue, int adChoicesPlacement) {
        // A null or empty queue returns without loading anything or setting any flag.
        if (adQueue == null || adQueue.isEmpty()) {
            return;
        }

        // poll removes the head, so each unit is tried at most once. A unit of any other source is
        // dropped without a load, and the walk stops there.
        AdUnitData adUnitData = adQueue.poll();

        if (adUnitData.getAdSource() == AdUnitData.Source.GOOGLE_ADMOB) {
            loadAdMobAd(context, adUnitData, adChoicesPlacement, adQueue);
        } else if (adUnitData.getAdSource() == AdUnitData.Source.GOOGLE_AD_MANAGER) {
            loadAdManagerAd(context, adUnitData, adChoicesPlacement, adQueue);
        }

    }

    /**
     * Requests one native ad from Google Ad Manager for the unit. The queue advances only from
     * onAdFailedToLoad, which records the failure and then either loads the next unit or closes
     * the matching side.
     */
    public void loadAdManagerAd(Context context, AdUnitData adUnitData, int adChoicesPlacement, Queue<AdUnitData> adQueue) {

        new AdLoader.Builder(context, adUnitData.getAdUnit())
                .forNativeAd(nativeAd -> {
                })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {

                        super.onAdFailedToLoad(adError);

                        try {

                            // Each failure writes one record: p is the priority, i the ad unit id,
                            // s the numeric source, type is fixed at 0 and d is the dummy flag. A
                            // JSON error is printed, and the walk continues.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("p", adUnitData.getPriority());
                            jsonObject.put("i", adUnitData.getAdUnit());
                            jsonObject.put("s", adUnitData.getAdSourceInt());
                            jsonObject.put("type", 0);
                            jsonObject.put("d", adUnitData.isDummy());

                            adResponses.put(jsonObject);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // With a null queue, as in the callback's AdMob fallback, the record is
                        // kept but no flag changes and nothing is sent.
                        if (adQueue != null) {
                            if (adQueue.isEmpty()) {
                                // For example, take the queue [A on AdMob, B on Ad Manager],
                                // neither of them dummy. A fails, so B is polled and loaded. B
                                // fails with the queue empty, so fallbackQueueDone is set; the
                                // listener gets onAdFailed unless a usable ad was stored, in which
                                // case it gets that ad.
                                if (adUnitData.isDummy()) {
                                    primaryQueueDone = true;
                                } else {
                                    fallbackQueueDone = true;
                                    if (!loading) {
                                        listener.onAdFailed("" + adError);
                                    } else {
                                        listener.onAdLoaded(nativeAd);
                                    }
                                }

                            } else {
                                loadFromQueue(context, adQueue, adChoicesPlacement);
                            }

                            // This is called after every queued failure, but it posts only once
                            // both sides are done.
                            sendAdResponses();
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(adChoicesPlacement)
                        .build())
                .build()

        // The loader is started with the built request
                .loadAd(new AdManagerAdRequest.Builder().build());

    }

    /**
     * Follows the same flow as loadAdManagerAd, but sends a plain AdRequest for AdMob units. The
     * load callback also calls it directly with a null queue as a single fallback attempt.
     */
    public void loadAdMobAd(Context context, AdUnitData adUnitData, int adChoicesPlacement, Queue<AdUnitData> adQueue) {

        new AdLoader.Builder(context, adUnitData.getAdUnit())
                .forNativeAd(nativeAd -> {
                })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {

                        super.onAdFailedToLoad(adError);

                        try {

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("p", adUnitData.getPriority());
                            jsonObject.put("i", adUnitData.getAdUnit());
                            jsonObject.put("s", adUnitData.getAdSourceInt());
                            jsonObject.put("type", 0);
                            jsonObject.put("d", adUnitData.isDummy());

                            adResponses.put(jsonObject);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (adQueue != null) {
                            if (adQueue.isEmpty()) {
                                if (adUnitData.isDummy()) {
                                    primaryQueueDone = true;
                                } else {
                                    fallbackQueueDone = true;
                                    if (!loading) {
                                        listener.onAdFailed("" + adError);
                                    } else {
                                        listener.onAdLoaded(nativeAd);
                                    }
                                }

                            } else {
                                loadFromQueue(context, adQueue, adChoicesPlacement);
                            }

                            sendAdResponses();
                        }
                    }

                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(adChoicesPlacement)
                        .build())
                .build()

        // The loader is started with the built request
                .loadAd(new AdRequest.Builder().build());
    }

}
