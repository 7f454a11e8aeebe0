/*
 * Turns the JSON array returned for an app-open ad request into an AppOpenAdData and reports the
 * outcome to the load callback. Entries are split into one campaign object and ad-unit entries;
 * the units are divided into real and dummy lists, and each list is sorted with
 * AdRequest.AdUnitPriorityComparator. The campaign's "p" value can cut the real list short. The
 * campaign's media type picks an image download, a Glide load, a Lottie JSON fetch or an HTML load
 * in the shared WebView, and each is handed to a follow-up callback that holds the data. If there
 * is no usable campaign but units remain, an ad built only from the unit queues is reported as
 * loaded instead.
 */
package com.dordelor.ads;

import android.util.Log;
import android.webkit.WebSettings;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dordelor.ads.appopen.AppOpenAdData;
import com.dordelor.ads.appopen.ParthAppOpenAd;
import com.dordelor.ads.enums.FrequencyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AdRequest$9 extends JsonArrayApiRequestCallback {
    final ParthAppOpenAd.AppOpenAdLoadCallback callback;
    final AdRequest adRequest;
    final String placement;
    final JSONObject requestBody;

    AdRequest$9(AdRequest adRequest, ParthAppOpenAd.AppOpenAdLoadCallback callback, String placement, JSONObject requestBody) {
        this.adRequest = adRequest;
        this.callback = callback;
        this.placement = placement;
        this.requestBody = requestBody;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(JSONArray response) {
        // An empty limit means the real unit list is not cut; a later type-1 entry replaces any
        // earlier value.
        String priorityLimit = "";
        try {
            // An empty array reports no fill at once, without logging an error.
            if (response.length() == 0) {
                this.callback.onAdFailedToLoad("No Fill : Parth");
                return;
            }
            Log.d("xyxy", "res from App Open = " + response);
            List adUnits = new ArrayList();
            ArrayList dummyAdUnits = new ArrayList();
            // Starts empty so a response with no type-1 entry fails the length check at the
            // campaign step; when several type-1 entries exist, the last one wins.
            JSONObject campaign = new JSONObject();
            for (int i = 0; i < response.length(); i++) {
                // An entry without "t" counts as a campaign; types other than 0 and 1 are skipped.
                int type = 1;
                try {
                    JSONObject item = response.getJSONObject(i);
                    if (item.has("t")) {
                        type = item.getInt("t");
                    }
                    if (type != 0) {
                        if (type == 1) {
                            try {
                                // For an empty object the limit from an earlier entry is kept, but
                                // the campaign still becomes that empty object and later takes the
                                // no-fill path.
                                if (item.length() != 0) {
                                    priorityLimit = item.has("p") ? item.getString("p") : "";
                                }
                                campaign = item;
                            } catch (Exception e) {
                                campaign = item;
                                StaticAdHelper.logError(this.adRequest.crashlytics, e.getMessage(), null, this.placement);
                                e.printStackTrace();
                            }
                        }
                    } else {
                        AdUnitData adUnitData = new AdUnitData(item);
                        // Units that fail isValid are dropped without logging.
                        if (adUnitData.isValid()) {
                            if (adUnitData.isDummy()) {
                                dummyAdUnits.add(adUnitData);
                            } else {
                                adUnits.add(adUnitData);
                            }
                        }
                    }
                } catch (Exception e2) {
                    StaticAdHelper.logError(this.adRequest.crashlytics, e2.getMessage(), null, this.placement);
                    e2.printStackTrace();
                }
            }
            // Worked out from the whole response and passed to both the campaign ad data and the
            // unit-only fallback.
            boolean hasLeFlag = this.adRequest.hasLeFlag(response);
            if (adUnits.size() > 0) {
                Collections.sort(adUnits, new AdRequest.AdUnitPriorityComparator());
            }
            if (dummyAdUnits.size() > 0) {
                Collections.sort(dummyAdUnits, new AdRequest.AdUnitPriorityComparator());
            }
            if (!priorityLimit.equals("")) {
                int index = 0;
                // After a cut the index equals the new size, so the loop ends. For example, with
                // four sorted units where the limit first beats the unit at index 2, only indexes
                // 0 and 1 are kept; a hit at index 0 leaves none. Dummy units are never cut.
                while (index < adUnits.size()) {
                    if (AdRequest.isGreater(priorityLimit, ((AdUnitData) adUnits.get(index)).priority)) {
                        adUnits = index == 0 ? new ArrayList() : adUnits.subList(0, index);
                    } else {
                        index++;
                    }
                }
            }
            // The LinkedList constructor copies the elements, so these queues are not views of the
            // sorted lists.
            LinkedList<AdUnitData> adUnitQueue = new LinkedList<>(adUnits);
            LinkedList<AdUnitData> dummyAdUnitQueue = new LinkedList<>(dummyAdUnits);
            try {
                // Thrown so the catch below can fall back to the unit queues; its message is
                // checked there so it is not logged as an error.
                if (campaign.length() == 0) {
                    throw new Exception("Parth Open Ads No Fill");
                }
                // "cu", "iu" and "ci" are required; a missing key throws and takes the same
                // fallback path.
                String clickUrl = campaign.getString("cu");
                String imageUrl = campaign.getString("iu");
                int campaignId = campaign.getInt("ci");
                String lottieUrl = campaign.has("lu") ? campaign.getString("lu") : "";
                String htmlUrl = campaign.has("hu") ? campaign.getString("hu") : "";
                int mediaType = campaign.has("m") ? campaign.getInt("m") : -1;
                int frequencyCapValue = campaign.has("fcv") ? campaign.getInt("fcv") : 0;
                // A name that matches no FrequencyType constant makes valueOf throw, which also
                // leads to the fallback.
                FrequencyType frequencyType = campaign.has("fct") ? FrequencyType.valueOf(campaign.getString("fct")) : null;
                int sleepGap = campaign.has("sg") ? campaign.getInt("sg") : 0;
                // The sleep gap is multiplied by 6000, so an "sg" of 5 becomes 30000.
                AppOpenAdData appOpenAdData = new AppOpenAdData(campaignId, mediaType, clickUrl, imageUrl, lottieUrl, htmlUrl, null, this.placement, "" + this.requestBody, adUnitQueue, dummyAdUnitQueue, frequencyCapValue, frequencyType, sleepGap * 6000, hasLeFlag, this.adRequest.crashlytics);
                // A campaign without "m" has type -1 and falls through to the unsupported branch.
                if (mediaType == 1) {
                    if (imageUrl.equals("")) {
                        StaticAdHelper.logError(this.adRequest.crashlytics, "Image URL Empty", null, this.placement);
                        this.callback.onAdFailedToLoad("Image URL Empty");
                        return;
                    }
                    // The callback and downloader are stored in fields of the shared AdRequest, so
                    // each image load replaces the ones set by an earlier load.
                    this.adRequest.downloadCallback = new AdRequest$9$1(this, appOpenAdData);
                    AdRequest adRequest = this.adRequest;
                    // DownloadImage is an inner class of AdRequest, so it needs an AdRequest
                    // instance to create it.
                    adRequest.downloader = adRequest.new DownloadImage(adRequest.downloadCallback);
                    this.adRequest.downloader.download(imageUrl);
                } else if (mediaType == 2) {
                    // A non-empty URL is loaded through Glide into an AdRequest$9$2 target that
                    // holds the ad data.
                    if (!imageUrl.equals("")) {
                        ((RequestBuilder) Glide.with(this.adRequest.context).m().load(imageUrl).diskCacheStrategy(DiskCacheStrategy.a)).into(new AdRequest$9$2(this, appOpenAdData));
                    } else {
                        StaticAdHelper.logError(this.adRequest.crashlytics, "Gif url is empty", null, this.placement);
                        this.callback.onAdFailedToLoad("Gif url is empty");
                    }
                } else if (mediaType == 3) {
                    if (!lottieUrl.equals("")) {
                        // The Lottie JSON is fetched and handed to an AdRequest$9$3 that holds the
                        // ad data.
                        this.adRequest.fetchJson(lottieUrl, new AdRequest$9$3(this, appOpenAdData));
                    } else {
                        StaticAdHelper.logError(this.adRequest.crashlytics, "Lottie url is empty", null, this.placement);
                        this.callback.onAdFailedToLoad("Lottie url is empty");
                    }
                } else if (mediaType == 4) {
                    if (!htmlUrl.equals("")) {
                        try {
                            // These settings are applied to the one WebView held by MySingleton,
                            // so they stay in place for any later use of it.
                            WebSettings settings = MySingleton.getInstance(this.adRequest.context).getWebView().getSettings();
                            settings.setJavaScriptEnabled(true);
                            settings.setBuiltInZoomControls(false);
                            settings.setLoadsImagesAutomatically(true);
                            // The client is set before loadUrl so that this load's page events go
                            // to the AdRequest$9$4 that holds the ad data.
                            MySingleton.getInstance(this.adRequest.context).getWebView().setWebViewClient(new AdRequest$9$4(this, appOpenAdData));
                            MySingleton.getInstance(this.adRequest.context).getWebView().loadUrl(htmlUrl);
                        } catch (Exception e3) {
                            StaticAdHelper.logError(this.adRequest.crashlytics, "failed to load html ", null, this.placement);
                            this.callback.onAdFailedToLoad("failed to load html ");
                            e3.printStackTrace();
                        }
                    } else {
                        StaticAdHelper.logError(this.adRequest.crashlytics, "Html Link is empty", null, this.placement);
                        this.callback.onAdFailedToLoad("Html Link is empty");
                    }
                } else {
                    // Reached for any media type other than 1 to 4, including -1.
                    StaticAdHelper.logError(this.adRequest.crashlytics, "Media Type not yet supported", null, this.placement);
                    this.callback.onAdFailedToLoad("Media Type not yet supported");
                }
            } catch (Exception e4) {
                // Used when the campaign is missing or invalid but units remain; the ad gets
                // campaign id and media type -1, empty strings, no frequency cap and no sleep gap,
                // and is reported as loaded.
                if (adUnitQueue.size() > 0 || dummyAdUnitQueue.size() > 0) {
                    this.callback.onAdLoaded(this.adRequest.createAppOpenAd(this.placement, new AppOpenAdData(-1, -1, "", "", "", "", "", this.placement, "", adUnitQueue, dummyAdUnitQueue, 0, null, 0, hasLeFlag, this.adRequest.crashlytics)));
                    return;
                }
                // The no-fill exception is not logged; any other failure is logged before failure
                // is reported.
                if (!e4.getMessage().equals("Parth Open Ads No Fill")) {
                    StaticAdHelper.logError(this.adRequest.crashlytics, e4.getMessage(), null, this.placement);
                }
                this.callback.onAdFailedToLoad("Something went wrong 1 : Parth Banner");
                e4.printStackTrace();
            }
        } catch (Exception e5) {
            StaticAdHelper.logError(this.adRequest.crashlytics, e5.getMessage(), null, this.placement);
            this.callback.onAdFailedToLoad("Something went wrong : Parth Banner");
            e5.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError volleyError) {
        // Network or server errors skip all parsing; the error text is added to the failure
        // message.
        this.callback.onAdFailedToLoad("Failed to load : ParthBanner " + volleyError);
    }
}
