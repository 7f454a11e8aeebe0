/*
 * Handles the server's JSON array response for an interstitial ad request. Entries whose t is 0
 * become ad units, split into a regular list and a dummy list, and each list is sorted with
 * AdRequest.AdUnitPriorityComparator. The last entry whose t is 1 becomes the campaign object, and
 * an optional "p" priority on it trims the regular list. The campaign's fields are read with
 * defaults and packed into an AdRequest$11$1$1 ad. The "st" subtype and "m" media type then choose
 * how the creative loads: Glide, the request's image downloader, a layout JSON fetch, the shared
 * WebView or VideoCacheHelper, each with a callback that receives both queues. When the campaign
 * cannot be used, the queues alone go to buildInterstitialAd, and onAdFailedToLoad is reported
 * only when both are empty.
 */
package com.dordelor.ads;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.videoAds.VideoCacheHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Response callback bound to one InterstitialCampaignsCallback; its request, load callback and ad
 * unit id serve every result report and error log below.
 */
class AdRequest$11$1 extends JsonArrayApiRequestCallback {
    final InterstitialCampaignsCallback campaignsCallback;

    AdRequest$11$1(InterstitialCampaignsCallback campaignsCallback) {
        this.campaignsCallback = campaignsCallback;
    }

    @Override
    public void onError(VolleyError e) {
        Log.d("xxErrorPrediction", e + " .. ");
        // A network error fails the load at once, because no queues exist yet to fall back on.
        campaignsCallback.callback.onAdFailedToLoad("Failed to load : NovaInterstitial " + e);
    }

    @Override
    public void onResponse(JSONArray array) {
        ArrayList<AdUnitData> adUnits = new ArrayList<>();
        ArrayList<AdUnitData> dummyAdUnits = new ArrayList<>();
        // Eligibility is computed from the raw array before any parsing and is passed to every ad
        // or fallback built below.
        boolean eligible = AdRequest.checkEligibleArray(campaignsCallback.request, array);
        // Both queues stay null until they are built, so the outer catch can tell whether a
        // fallback is available.
        LinkedList<AdUnitData> adQueue = null;
        LinkedList<AdUnitData> dummyAdQueue = null;
        try {
            if (array.length() == 0) {
                campaignsCallback.callback.onAdFailedToLoad("No Fill : Nova");
                return;
            }
            // Starts as an empty object so the later has() checks all report absent when no entry
            // has t of 1; with several such entries, the last one wins.
            JSONObject object = new JSONObject();
            for (int i = 0; i < array.length(); i++) {
                // Each entry is parsed in its own try, so a malformed entry is logged and skipped
                // without losing the rest.
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int type = jsonObject.getInt("t");
                    if (type == 0) {
                        AdUnitData data = new AdUnitData(jsonObject);
                        // Invalid units are dropped; valid ones go to the dummy or regular list
                        // according to isDummy.
                        if (data.isValid()) {
                            if (data.isDummy()) {
                                dummyAdUnits.add(data);
                            } else {
                                adUnits.add(data);
                            }
                        }
                    } else if (type == 1) {
                        object = jsonObject;
                    }
                } catch (Exception e) {
                    StaticAdHelper.logError(campaignsCallback.request.crashlytics, e.getMessage(), null, campaignsCallback.adUnitId);
                }
            }
            // Both lists use the same comparator, so the order of each queue follows
            // AdUnitPriorityComparator.
            if (adUnits.size() > 0) {
                Collections.sort(adUnits, new AdRequest.AdUnitPriorityComparator());
            }
            if (dummyAdUnits.size() > 0) {
                Collections.sort(dummyAdUnits, new AdRequest.AdUnitPriorityComparator());
            }
            try {
                if (object.has("p")) {
                    String priority = object.getString("p");
                    // Cut the list at the first ad unit whose priority comparison is positive
                    int cutoff = -1;
                    for (int index = 0; index < adUnits.size(); index++) {
                        if (campaignsCallback.request.compareVersionStrings(priority, adUnits.get(index).getPriority()) > 0) {
                            cutoff = index;
                            break;
                        }
                    }
                    // Removes from the tail until exactly cutoff units remain, so the unit at
                    // cutoff and all after it are dropped; with five units and cutoff 2, three
                    // removals leave the first two, and cutoff 0 empties the list. A cutoff of -1
                    // means no unit matched, and nothing is removed.
                    while (adUnits.size() != cutoff && cutoff != -1) {
                        adUnits.remove(adUnits.get(adUnits.size() - 1));
                    }
                }
                adQueue = new LinkedList<>(adUnits);
            } catch (Exception e) {
                // If the priority step throws, the list as it stands at that point still becomes
                // the queue.
                StaticAdHelper.logError(campaignsCallback.request.crashlytics, e.getMessage(), null, campaignsCallback.adUnitId);
                adQueue = new LinkedList<>(adUnits);
            }
            dummyAdQueue = new LinkedList<>(dummyAdUnits);
            // Fails only when both lists are empty and no t of 1 entry supplied a campaign; any
            // one of the three is enough to continue.
            if (adUnits.size() == 0 && dummyAdQueue.size() == 0 && object.length() == 0) {
                campaignsCallback.callback.onAdFailedToLoad("No data for interstitial");
                return;
            }
            try {
                // Each campaign field falls back to a default when its key is absent; a present
                // key whose value cannot be converted, such as a non-numeric "ci", still throws
                // and lands in the catch below.
                String adId = object.has("a") ? object.getString("a") : "";
                String subType = object.has("st") ? object.getString("st") : "";
                if (object.has("c_description")) {
                    object.getString("c_description");
                }
                String clickUrl = object.has("cu") ? object.getString("cu") : "";
                String ctaText = object.has("ct") ? object.getString("ct") : "";
                String imageUrl = object.has("iu") ? object.getString("iu") : "";
                int campaignId = object.has("ci") ? object.getInt("ci") : 0;
                String title = object.has("tt") ? object.getString("tt") : "";
                String advertiserName = object.has("an") ? object.getString("an") : "";
                String iconUrl = object.has("ic") ? object.getString("ic") : "";
                String bodyText = object.has("bt") ? object.getString("bt") : "";
                int displayType = object.has("dt") ? object.getInt("dt") : 0;
                String cardColor = object.has("cc") ? object.getString("cc") : "#4736A9";
                String ctaTextColor = object.has("ctc") ? object.getString("ctc") : "#ffffff";
                String sponsorName = object.has("sn") ? object.getString("sn") : "";
                long skipDelay;
                // The skip delay has its own try, so a bad "sk" value is logged and becomes 0
                // instead of abandoning the whole campaign.
                try {
                    skipDelay = object.has("sk") ? object.getLong("sk") : 0L;
                } catch (Exception e) {
                    StaticAdHelper.logError(campaignsCallback.request.crashlytics, e.getMessage(), null, campaignsCallback.adUnitId);
                    skipDelay = 0L;
                }
                String layoutUrl = object.has("lu") ? object.getString("lu") : "";
                String htmlUrl = object.has("hu") ? object.getString("hu") : "";
                // Media type defaults to 1, which takes the image-download branch below.
                int mediaType = object.has("m") ? object.getInt("m") : 1;
                String videoUrl = object.has("vu") ? object.getString("vu") : "";
                Uri videoUri = Uri.parse(videoUrl);
                int frequencyCapValue = object.has("fcv") ? object.getInt("fcv") : 0;
                // FrequencyType.valueOf throws IllegalArgumentException for a name that is not an
                // enum constant, which sends control to the catch below.
                FrequencyType frequencyType = object.has("fct") ? FrequencyType.valueOf(object.getString("fct")) : null;
                int segment = object.has("sg") ? object.getInt("sg") : 0;
                Uri imageUri = Uri.parse(imageUrl);
                // The ad is built before branching so that each media loader's callback can
                // complete it; the same queues and eligibility travel with it as the fallback.
                AdRequest$11$1$1 ad = new AdRequest$11$1$1(this, clickUrl, imageUrl, object, frequencyCapValue,
                        frequencyType, segment, adId, subType, campaignId, mediaType, htmlUrl, skipDelay, adQueue,
                        dummyAdQueue, videoUri, displayType, videoUrl, advertiserName, bodyText, ctaText, iconUrl,
                        title, cardColor, sponsorName, ctaTextColor, eligible);
                // Subtypes other than 1, 3, 4, 5 and 6 skip the campaign and show the queued
                // units, failing only when both queues are empty.
                if (!subType.equals("1") && !subType.equals("3") && !subType.equals("4")
                        && !subType.equals("5") && !subType.equals("6")) {
                    if (adQueue.isEmpty() && dummyAdQueue.isEmpty()) {
                        StaticAdHelper.logError(campaignsCallback.request.crashlytics, "Ad subtype not yet supported", null,
                                campaignsCallback.adUnitId);
                        campaignsCallback.callback.onAdFailedToLoad("Ad subtype not yet supported");
                        return;
                    }
                    campaignsCallback.callback.onAdLoaded(campaignsCallback.request.buildInterstitialAd(adQueue, dummyAdQueue, eligible));
                    return;
                }
                if (imageUrl != null && mediaType == 2) {
                    // Media type 2 loads the image as a GIF through Glide, caching all data on
                    // disk, and AdRequest$11$1$2 receives the result.
                    Glide.with(campaignsCallback.request.context).asGif().load(imageUri)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new AdRequest$11$1$2(this, ad, adQueue, dummyAdQueue, eligible));
                    return;
                }
                if (mediaType == 1) {
                    AdRequest request = campaignsCallback.request;
                    // An image callback already stored on the request is reused, while a new
                    // DownloadImage is created for every call.
                    if (request.imageCallback == null) {
                        request.imageCallback = new AdRequest$11$1$3(this, ad, adQueue, dummyAdQueue, eligible);
                    }
                    request.imageDownloader = request.new DownloadImage(request.imageCallback);
                    request.imageDownloader.download(imageUrl);
                    return;
                }
                if (mediaType == 3) {
                    // Media type 3 fetches the layout JSON from the "lu" URL; AdRequest$11$1$4
                    // receives the campaign fields one by one instead of the built ad.
                    AdRequest$11$1$4 layoutCallback = new AdRequest$11$1$4(this, clickUrl, imageUrl,
                            frequencyCapValue, frequencyType, segment, adId, subType, campaignId, mediaType, htmlUrl,
                            displayType, skipDelay, adQueue, dummyAdQueue, eligible);
                    campaignsCallback.request.fetchJson(layoutUrl, layoutCallback);
                    return;
                }
                if (mediaType == 4 && htmlUrl != null) {
                    try {
                        // Media type 4 configures the shared WebView from MySingleton with
                        // JavaScript enabled, installs AdRequest$11$1$5 as its client, then loads
                        // the "hu" page.
                        WebSettings settings = MySingleton.getInstance(campaignsCallback.request.context).getWebView()
                                .getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setBuiltInZoomControls(false);
                        settings.setLoadsImagesAutomatically(true);
                        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                        MySingleton.getInstance(campaignsCallback.request.context).getWebView()
                                .setWebViewClient(new AdRequest$11$1$5(this, ad, adQueue, dummyAdQueue, eligible));
                        MySingleton.getInstance(campaignsCallback.request.context).getWebView().loadUrl(htmlUrl);
                        return;
                    } catch (Exception e) {
                        // If WebView setup or loading throws, the queued units stand in for the
                        // HTML campaign.
                        if (adQueue.isEmpty() && dummyAdQueue.isEmpty()) {
                            StaticAdHelper.logError(campaignsCallback.request.crashlytics, "failed to load html ", null,
                                    campaignsCallback.adUnitId);
                            campaignsCallback.callback.onAdFailedToLoad("failed to load html ");
                            return;
                        }
                        campaignsCallback.callback.onAdLoaded(
                                campaignsCallback.request.buildInterstitialAd(adQueue, dummyAdQueue, eligible));
                        return;
                    }
                }
                if (mediaType == 5) {
                    // Media type 5 caches the "vu" video first, and AdRequest$11$1$6 is notified
                    // when caching ends.
                    new VideoCacheHelper(campaignsCallback.request.context).cacheVideo(Uri.parse(videoUrl),
                            new AdRequest$11$1$6(this, ad, adQueue, dummyAdQueue, eligible));
                    return;
                }
                // Reached when no media branch above returned, such as an "m" value outside 1 to
                // 5; the queued units are then shown instead.
                if (adQueue.isEmpty() && dummyAdQueue.isEmpty()) {
                    campaignsCallback.callback.onAdFailedToLoad("Something went wrong : Nova Banner");
                    return;
                }
                campaignsCallback.callback.onAdLoaded(campaignsCallback.request.buildInterstitialAd(adQueue, dummyAdQueue, eligible));
            } catch (Exception e) {
                // Any failure inside the campaign block falls back to the queues, which are both
                // non-null by this point.
                if (adQueue.isEmpty() && dummyAdQueue.isEmpty()) {
                    StaticAdHelper.logError(campaignsCallback.request.crashlytics, e.getMessage(), null, campaignsCallback.adUnitId);
                    campaignsCallback.callback.onAdFailedToLoad("Something went wrong : Nova Interstitial " + e);
                    return;
                }
                campaignsCallback.callback.onAdLoaded(campaignsCallback.request.buildInterstitialAd(adQueue, dummyAdQueue, eligible));
            }
        } catch (Exception e) {
            // Queues can still be null here when the failure came before they were built, so each
            // is null-checked; && binds tighter than ||, so the test reads as "either queue is
            // non-empty".
            if (adQueue != null && !adQueue.isEmpty() || dummyAdQueue != null && !dummyAdQueue.isEmpty()) {
                campaignsCallback.callback.onAdLoaded(campaignsCallback.request.buildInterstitialAd(adQueue, dummyAdQueue, eligible));
            } else {
                StaticAdHelper.logError(campaignsCallback.request.crashlytics, e.getMessage(), null, campaignsCallback.adUnitId);
                campaignsCallback.callback.onAdFailedToLoad("Something went wrong : Nova Interstitial " + e);
            }
        }
    }
}
