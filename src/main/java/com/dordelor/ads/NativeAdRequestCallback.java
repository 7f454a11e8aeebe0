package com.dordelor.ads;

import java.util.LinkedList;
import java.util.Collections;
import java.util.ArrayList;
import com.dordelor.ads.videoAds.VideoCacheHelper;
import com.dordelor.ads.enums.FrequencyType;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.android.volley.VolleyError;
import android.util.Log;
import android.net.Uri;
import android.content.Context;

import com.dordelor.ads.nativeAd.NativeAdLoadCallback;
import com.dordelor.ads.utils.DBHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Once rejected campaigns are known, builds the request body and posts it to a randomly chosen
 * server host.
 */
class NativeAdRequestCallback implements DBHandler.RejectedCampaignsCallback {
    NativeAdLoadCallback callback;
    String adUnitId;
    JSONObject requestData;
    AdRequest adRequest;

    NativeAdRequestCallback(AdRequest adRequest, NativeAdLoadCallback callback, String adUnitId, JSONObject requestData) {
        this.adRequest = adRequest;
        this.callback = callback;
        this.adUnitId = adUnitId;
        this.requestData = requestData;
    }

    @Override
    public void onCampaignsReceived(final JSONArray rejectedCampaigns) {
        // Parses the ad-server response for a native ad and starts the media download that matches
        // its media type. Every path ends in onAdLoaded or onAdFailedToLoad, directly or through a
        // download callback.
        final JsonArrayApiRequestCallback jsonArrayApiRequestCallback = new JsonArrayApiRequestCallback() {
            @Override
            public void onError(final VolleyError volleyError) {
                Log.d("xxOnError", "" + volleyError);
                StaticAdHelper.logError(NativeAdRequestCallback.this.adRequest.crashlytics, "volley error:- " + volleyError.getMessage(), null, NativeAdRequestCallback.this.adUnitId);
                NativeAdRequestCallback.this.callback.onAdFailedToLoad("Failed to load : Acme Native " + volleyError);
            }

            @Override
            public void onResponse(final JSONArray jsonArray) {
                // A null or empty array skips all parsing and goes straight to the no-fill failure at the
                // end.
                if (jsonArray != null && jsonArray.length() != 0) {
                    final ArrayList<AdUnitData> adUnits = new ArrayList<>();
                    final ArrayList<AdUnitData> dummyAdUnits = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject();
                    // Items with t=0 are ad units, kept only if active and split into regular and dummy
                    // lists. The t=1 item holds the creative fields, and if several appear the last one
                    // wins. Items that fail to parse, and any other type, are skipped silently.
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        try {
                            final JSONObject item = jsonArray.getJSONObject(i);
                            final int type = item.getInt("t");
                            if (type == 0) {
                                final AdUnitData adUnitData = new AdUnitData(item);
                                if (adUnitData.isValid()) {
                                    if (adUnitData.isDummy()) {
                                        dummyAdUnits.add(adUnitData);
                                    }
                                    else {
                                        adUnits.add(adUnitData);
                                    }
                                }
                            }
                            else if (type == 1) {
                                jsonObject = item;
                            }
                        }
                        catch (Exception ex) {}
                    }
                    // Eligibility is computed from the raw array, independent of which items parsed.
                    final boolean eligibleArray = AdRequest.checkEligibleArray(NativeAdRequestCallback.this.adRequest, jsonArray);
                    if (adUnits.size() > 0) {
                        // Both lists are sorted before the threshold cut, so the cut keeps a prefix of the
                        // comparator's order.
                        Collections.sort(adUnits, new AdRequest.AdUnitPriorityComparator());
                    }
                    if (dummyAdUnits.size() > 0) {
                        Collections.sort(dummyAdUnits, new AdRequest.AdUnitPriorityComparator());
                    }
                    LinkedList<AdUnitData> adQueue;
                    try {
                        if (jsonObject.has("p")) {
                            final String threshold = jsonObject.getString("p");
                            // cutIndex becomes the first unit for which compareByLength(threshold,
                            // priority) > 0, or -1 if none matches. With five units and the first match at
                            // index 2, units 0 and 1 remain. A match at index 0 empties the list, and -1
                            // keeps all five.
                            int cutIndex = 0;
                            while (true) {
                                if (cutIndex >= adUnits.size()) {
                                    cutIndex = -1;
                                    break;
                                }
                                final String priority = adUnits.get(cutIndex).getPriority();
                                if (NativeAdRequestCallback.this.adRequest.compareVersionStrings(threshold, priority) > 0) {
                                    break;
                                }
                                ++cutIndex;
                            }
                            // Keep only the ad units placed before the first one that passes the threshold check
                            for (int size = adUnits.size(); size != cutIndex && cutIndex != -1; size = adUnits.size()) {
                                adUnits.remove(adUnits.get(adUnits.size() - 1));
                            }
                            adQueue = new LinkedList<>(adUnits);
                        }
                        else {
                            adQueue = new LinkedList<>(adUnits);
                        }
                    }
                    catch (Exception ex) {
                        // A failure in the threshold step is reported, and whatever adUnits holds at that
                        // moment becomes the queue.
                        StaticAdHelper.logError(NativeAdRequestCallback.this.adRequest.crashlytics, ex.getMessage(), null, NativeAdRequestCallback.this.adUnitId);
                        adQueue = new LinkedList<>(adUnits);
                    }
                    final LinkedList<AdUnitData> dummyQueue = new LinkedList<>(dummyAdUnits);
                    // Fails here only when there is no regular unit, no dummy unit and no t=1 item. An
                    // empty creative with queued units still proceeds.
                    if (adUnits.size() == 0 && dummyQueue.size() == 0 && jsonObject.length() == 0) {
                        StaticAdHelper.logError(NativeAdRequestCallback.this.adRequest.crashlytics, "No data for native", null, NativeAdRequestCallback.this.adUnitId);
                        NativeAdRequestCallback.this.callback.onAdFailedToLoad("No data for native");
                        return;
                    }
                    // Any exception below lands in the catch, which falls back to the queues. This
                    // includes a missing ci or an fct name that FrequencyType.valueOf rejects.
                    try {
                        String adType;
                        if (jsonObject.has("a")) {
                            adType = jsonObject.getString("a");
                        }
                        else {
                            adType = "";
                        }
                        if (jsonObject.has("st")) {
                            jsonObject.getString("st");
                        }
                        double priceValue;
                        if (jsonObject.has("pr")) {
                            priceValue = jsonObject.getDouble("pr");
                        }
                        else {
                            priceValue = 0.0;
                        }
                        final Double price = priceValue;
                        String sellerName;
                        if (jsonObject.has("sn")) {
                            sellerName = jsonObject.getString("sn");
                        }
                        else {
                            sellerName = "";
                        }
                        String adName = "";
                        if (jsonObject.has("an")) {
                            adName = jsonObject.getString("an");
                        }
                        String adSubTitle;
                        if (jsonObject.has("bt")) {
                            adSubTitle = jsonObject.getString("bt");
                        }
                        else {
                            adSubTitle = "";
                        }
                        String ctaUrl;
                        if (jsonObject.has("cu")) {
                            ctaUrl = jsonObject.getString("cu");
                        }
                        else {
                            ctaUrl = "";
                        }
                        String adImage;
                        if (jsonObject.has("ct")) {
                            adImage = jsonObject.getString("ct");
                        }
                        else {
                            adImage = "";
                        }
                        String imageUrl;
                        if (jsonObject.has("iu")) {
                            imageUrl = jsonObject.getString("iu");
                        }
                        else {
                            imageUrl = "";
                        }
                        String adText;
                        if (jsonObject.has("ic")) {
                            adText = jsonObject.getString("ic");
                        }
                        else {
                            adText = "";
                        }
                        String adTitle;
                        if (jsonObject.has("tt")) {
                            adTitle = jsonObject.getString("tt");
                        }
                        else {
                            adTitle = "";
                        }
                        // ci has no default, so without it the whole creative is abandoned.
                        final int campaignId = jsonObject.getInt("ci");
                        String adDetailUrl;
                        if (jsonObject.has("lu")) {
                            adDetailUrl = jsonObject.getString("lu");
                        }
                        else {
                            adDetailUrl = "";
                        }
                        String handlerUrl;
                        if (jsonObject.has("hu")) {
                            handlerUrl = jsonObject.getString("hu");
                        }
                        else {
                            handlerUrl = "";
                        }
                        int mediaType;
                        if (jsonObject.has("m")) {
                            mediaType = jsonObject.getInt("m");
                        }
                        else {
                            // Without m the ad is treated as a static image.
                            mediaType = 1;
                        }
                        String videoUrl;
                        if (jsonObject.has("vu")) {
                            videoUrl = jsonObject.getString("vu");
                        }
                        else {
                            videoUrl = "";
                        }
                        int frequencyLimit;
                        if (jsonObject.has("fcv")) {
                            frequencyLimit = jsonObject.getInt("fcv");
                        }
                        else {
                            frequencyLimit = 0;
                        }
                        FrequencyType frequencyType;
                        if (jsonObject.has("fct")) {
                            frequencyType = FrequencyType.valueOf(jsonObject.getString("fct"));
                        }
                        else {
                            frequencyType = null;
                        }
                        int frequencyCapMinutes;
                        if (jsonObject.has("sg")) {
                            frequencyCapMinutes = jsonObject.getInt("sg");
                        }
                        else {
                            frequencyCapMinutes = 0;
                        }
                        final AdRequest$1$1$1 nativeAd = new AdRequest$1$1$1(NativeAdRequestCallback.this, NativeAdRequestCallback.this.adRequest.context, campaignId, adTitle, imageUrl, adSubTitle, adText, adImage, ctaUrl, adName, price, sellerName, "", adType, handlerUrl, videoUrl, mediaType, adDetailUrl, adQueue, dummyQueue, frequencyLimit, frequencyType, frequencyCapMinutes, eligibleArray);

                        // Media type 1: static image
                        if (mediaType == 1) {
                            // These are stored on the shared AdRequest, so a later static-image load
                            // replaces this callback and downloader.
                            NativeAdRequestCallback.this.adRequest.imageCallback = new AdRequest$1$2(NativeAdRequestCallback.this, nativeAd, adQueue, dummyQueue, eligibleArray);
                            NativeAdRequestCallback.this.adRequest.imageDownloader = NativeAdRequestCallback.this.adRequest.new DownloadImage(NativeAdRequestCallback.this.adRequest.imageCallback);
                            NativeAdRequestCallback.this.adRequest.imageDownloader.download(imageUrl);
                            return;
                        }
                        // Media type 2: gif
                        if (imageUrl != null && mediaType == 2) {
                            Glide.with(NativeAdRequestCallback.this.adRequest.context).asGif().load(Uri.parse(imageUrl)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new AdRequest$1$3(NativeAdRequestCallback.this, nativeAd, adQueue, dummyQueue, eligibleArray));
                            return;
                        }
                        // Media type 5: video
                        if (mediaType == 5) {
                            // A fresh cache helper is created per video ad, and the listener releases it
                            // when caching ends.
                            final VideoCacheHelper videoCacheHelper = new VideoCacheHelper(NativeAdRequestCallback.this.adRequest.context);
                            final Uri videoUri = Uri.parse(videoUrl);
                            final AdRequest$1$4 videoCacheListener = new AdRequest$1$4(NativeAdRequestCallback.this, nativeAd, videoCacheHelper, adQueue, dummyQueue, eligibleArray);
                            videoCacheHelper.cacheVideo(videoUri, videoCacheListener);
                            return;
                        }
                        // Any other media type is served from the queues and fails only when both are
                        // empty.
                        if (adQueue.isEmpty() && dummyQueue.isEmpty()) {
                            StaticAdHelper.logError(NativeAdRequestCallback.this.adRequest.crashlytics, "wrong media type", null, NativeAdRequestCallback.this.adUnitId);
                            NativeAdRequestCallback.this.callback.onAdFailedToLoad("wrong media type");
                            return;
                        }
                        NativeAdRequestCallback.this.callback.onAdLoaded(NativeAdRequestCallback.this.adRequest.buildNativeAd(adQueue, dummyQueue, NativeAdRequestCallback.this.adRequest.context, eligibleArray));
                        return;
                    }
                    catch (Exception ex) {
                        Log.d("xxExce", ex + " .. ");
                        // Fallback when the creative could not be used: queued units if any exist,
                        // otherwise report and fail.
                        if (adQueue.isEmpty() && dummyQueue.isEmpty()) {
                            StaticAdHelper.logError(NativeAdRequestCallback.this.adRequest.crashlytics, ex.getMessage(), null, NativeAdRequestCallback.this.adUnitId);
                            NativeAdRequestCallback.this.callback.onAdFailedToLoad("Something went wrong : Acme Native");
                        }
                        else {
                            NativeAdRequestCallback.this.callback.onAdLoaded(NativeAdRequestCallback.this.adRequest.buildNativeAd(adQueue, dummyQueue, NativeAdRequestCallback.this.adRequest.context, eligibleArray));
                        }
                    }
                    return;
                }
                NativeAdRequestCallback.this.callback.onAdFailedToLoad("Native No Fill : Acme");
            }
        };
        JSONObject body = new JSONObject();
        try {
            // Round-trips requestData through its string form so the puts below go to a copy. A
            // null requestData becomes the text null, which fails to parse and leaves an empty
            // object.
            body = new JSONObject("" + this.requestData);
        }
        catch (Exception ex) {}
        final JSONArray adArray = new JSONArray();
        try {
            final JSONObject adUnit = new JSONObject();
            adUnit.put("id", this.adUnitId);
            adArray.put(adUnit);
        }
        catch (Exception ex2) {}
        try {
            body.put("adArray", adArray);
            body.put("rejCamp", rejectedCampaigns);
            body.put("deviceId", StaticAdHelper.getDeviceId(this.adRequest.context));
            body.put("advertId", StaticAdHelper.advertisingId);
        }
        catch (JSONException ex3) {
            StaticAdHelper.logError(this.adRequest.crashlytics, ex3.getMessage(), null, this.adUnitId);
        }
        final LoadAdApiRequest loadAdApiRequest = new LoadAdApiRequest();
        final Context context = this.adRequest.context;
        final StringBuilder sb = new StringBuilder();
        sb.append(StaticAdHelper.getServerUrl() + "amAds/ad/");
        // Pick one of the server hosts at random
        sb.append(this.adRequest.serverHosts[(int)(Math.random() * this.adRequest.serverHosts.length)]);
        sb.append("/client/getAdForAdUnit");
        loadAdApiRequest.loadArrayAds(context, sb.toString(), body, this.adUnitId, jsonArrayApiRequestCallback);
    }
}
