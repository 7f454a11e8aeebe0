/*
 * Loads a banner for one ad unit once the rejected campaign list arrives. It builds request
 * parameters from a copy of the caller's parameters, posts them to a randomly chosen server path,
 * and turns the returned array into a BannerAd. The response mixes ad-unit entries, which are
 * sorted and may be trimmed into a primary stack and a dummy stack, with one banner object whose
 * media type decides whether an image must be downloaded first. When the banner object cannot be
 * used, a banner built only from the remaining stacks is delivered instead, and failure is
 * reported only when both stacks are empty.
 */
package com.dordelor.ads;

import com.dordelor.ads.banner.BannerAd;
import com.dordelor.ads.banner.BannerAdLoadCallback;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.utils.DBHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the rejected campaigns from DBHandler and starts the load; all four fields are fixed at
 * construction and are read later from the asynchronous response callbacks.
 */
class BannerAdRequest implements DBHandler.RejectedCampaignsCallback {
    final AdRequest request;
    final BannerAdLoadCallback callback;
    final String adUnitId;
    final JSONObject requestParams;

    BannerAdRequest(AdRequest request, BannerAdLoadCallback callback, String adUnitId, JSONObject requestParams) {
        this.request = request;
        this.callback = callback;
        this.adUnitId = adUnitId;
        this.requestParams = requestParams;
    }

    /**
     * The network call is asynchronous, so the BannerAdLoadCallback is invoked later from the
     * error path or from one of the response branches below.
     */
    @Override
    public void onCampaignsReceived(final JSONArray campaigns) {
        // Copy params
        JSONObject finalParams;
        try{
            // Serializing and reparsing gives a separate object, so the keys added below never
            // reach requestParams, which is later passed unchanged to createBannerAd; a null
            // requestParams becomes the text null, fails to parse, and falls back to an empty
            // object.
            String param_duplicate = "" + requestParams;
            finalParams = new JSONObject(param_duplicate);
        }catch(Exception e){
            finalParams = new JSONObject();
        }

        // Set ad unit data
        JSONArray pArr = new JSONArray();
        try {
            // The ad unit is sent as an array of objects with an id; this request sends a single
            // entry.
            JSONObject pObj = new JSONObject();
            pObj.put("id", adUnitId);
            pArr.put(pObj);
        }catch (Exception e){}
        try {
            // A JSONException here is ignored, so the request is still sent with whatever keys
            // were set before the failure.
            finalParams.put("adArray", pArr);
            finalParams.put("rejCamp", campaigns);
            finalParams.put("deviceId", StaticAdHelper.getDeviceId(request.context));
            finalParams.put("advertId", StaticAdHelper.advertisingId);
        } catch (JSONException e) {
        }

        LoadAdApiRequest apiRequest = new LoadAdApiRequest();
        // Pick one of the server paths at random
        String server = StaticAdHelper.getServerUrl() + "amAds/ad/" + request.serverHosts[(int) (Math.random() * request.serverHosts.length)];
        // The host index is (int)(Math.random() * length), which lies from 0 to length-1; with
        // three hosts, a draw of 0.7 gives 2.1 and index 2. serverHosts must not be empty, since
        // length 0 still yields index 0 and fails.
        apiRequest.loadArrayAds(request.context, server + "/client/getAdForAdUnit", finalParams, adUnitId, new JsonArrayApiRequestCallback() {
            @Override
            public void onError(VolleyError error) {

                // Network failures are logged and reported at once, since no ad units have been
                // received that could serve as a fallback.
                StaticAdHelper.logError( request.crashlytics, "Volley error:- " + error.getMessage(), null, adUnitId);
                callback.onAdFailedToLoad("Failed to load : AcmeBanner " + error + " .. ");
            }

            @Override
            public void onResponse(JSONArray array) {
                try {
                    // An empty array is reported as no fill without logging.
                    if(array.length() == 0){
                        callback.onAdFailedToLoad("No Fill : Acme");
                        return;
                    }
                    List<AdUnitData> adUnits = new ArrayList<>();

                    List<AdUnitData> dummy_adUnits = new ArrayList<>();

                    JSONObject banner_final_obj = new JSONObject();


                    String preference = "";

                    // Entries with t=0 are ad units, split into real and dummy by isDummy and
                    // dropped when isValid fails. t=1, the default when t is missing, is the
                    // banner object, and a later one replaces an earlier one. Other t values are
                    // ignored, and a bad entry is logged without stopping the loop.
                    for(int i = 0; i < array.length(); i++){
                        try {
                            JSONObject obj = array.getJSONObject(i);
                            int type = obj.has("t") ? obj.getInt("t") : 1;
                            if(type == 0) {
                                AdUnitData unit = new AdUnitData(obj);
                                if (unit.isValid())
                                    if (unit.isDummy()) {
                                        dummy_adUnits.add(unit);
                                    } else {
                                        adUnits.add(unit);
                                    }
                            }else if(type == 1){
                                banner_final_obj = obj;
                                // An empty object leaves the preference as it was, and if it is
                                // the last banner object it later triggers the no-fill path.
                                if(obj.length() != 0){
                                    preference = obj.has("p") ? obj.getString("p") : "";
                                }
                            }
                        }catch(Exception e){
                            StaticAdHelper.logError(request.crashlytics, e.getMessage(), null, adUnitId);
                        }
                    }

                    // Eligibility is computed from the whole raw response and passed to every
                    // BannerAd built below.
                    boolean isEligible = AdRequest.checkEligibleArray(request, array);

                    if(adUnits.size() > 0){
                        // Both lists are ordered by AdUnitPriorityComparator so the stacks follow
                        // priority; dummy units are not trimmed by the preference.
                        Collections.sort(adUnits, new AdRequest.AdUnitPriorityComparator());
                    }

                    if(dummy_adUnits.size() > 0) {
                        Collections.sort(dummy_adUnits, new AdRequest.AdUnitPriorityComparator());
                    }

                    // Keep only the ad units ranked before the preferred one
                    if(!preference.equals("")){
                        // Finds the first index d in the sorted list where
                        // isVersionNewer(preference, priority) holds and keeps indices 0 to d-1.
                        // For example, with four units and the first match at d=2, only units 0
                        // and 1 remain; a match at d=0 leaves none, and no match leaves the list
                        // unchanged.
                        for (int d = 0; d < adUnits.size(); d++) {
                            if (AdRequest.isVersionNewer(preference, adUnits.get(d).priority)) {
                                if (d == 0) {
                                    adUnits = new ArrayList<>();
                                }else {
                                    // subList returns a view of the sorted list; it is copied into
                                    // a LinkedList right below.
                                    adUnits = adUnits.subList(0, d);
                                }
                                break;
                            }
                        }
                    }

                    // These linked lists hold the units still available as fallbacks; they go into
                    // every createBannerAd call and are captured by the image callback, which
                    // checks their sizes when a download fails.
                    LinkedList<AdUnitData> stack = new LinkedList<>(adUnits);
                    LinkedList<AdUnitData> stackDummy = new LinkedList<>(dummy_adUnits);

                    try{
                        // A missing or empty banner object is signalled by an exception so the
                        // catch below falls back to the stacks; that particular message is
                        // excluded from logging there.
                        if(banner_final_obj.length() == 0){
                            throw new Exception("Acme Banner No Fill");
                        }
                        String previewUrl = banner_final_obj.has("cu") ? banner_final_obj.getString("cu") : "";
                        String imageUrl = banner_final_obj.has("iu") ? banner_final_obj.getString("iu") : "";
                        int campaignId = banner_final_obj.has("ci") ? banner_final_obj.getInt("ci") : -1;
                        String gifUrl = banner_final_obj.has("lu") ? banner_final_obj.getString("lu") : "";
                        String htmlUrl = banner_final_obj.has("hu") ? banner_final_obj.getString("hu") : "";
                        // Absent keys get defaults: empty strings, -1 for campaign id and media
                        // type, and 0 for frequency count and segment. An fct value that names no
                        // FrequencyType constant throws IllegalArgumentException, which also leads
                        // to the stack fallback.
                        int mediaType = banner_final_obj.has("m") ? banner_final_obj.getInt("m") : -1;
                        String videoUrl = banner_final_obj.has("a") ? banner_final_obj.getString("a") : "";
                        int frequencyCount = banner_final_obj.has("fcv") ? banner_final_obj.getInt("fcv") : 0;
                        FrequencyType frequencyType = banner_final_obj.has("fct") ? FrequencyType.valueOf(banner_final_obj.getString("fct")) : null;
                        int userSegment = banner_final_obj.has("sg") ? banner_final_obj.getInt("sg") : 0;

                        // The primary banner is built from the banner object together with the
                        // stacks; the media-type checks below either deliver it or replace it with
                        // a stacks-only banner built from blank fields.
                        BannerAd ad = AdRequest.createBannerAd(request, previewUrl, imageUrl, adUnitId, campaignId, requestParams, gifUrl, htmlUrl, mediaType, videoUrl, stack, stackDummy, frequencyCount, frequencyType, userSegment, isEligible);

                        // Media type 1 is an image. With a non-empty image URL, the banner is
                        // delivered only after DownloadImage reports the image as cached or
                        // downloaded.
                        if(mediaType == 1){
                            if(imageUrl.equals("")){
                                // An empty URL falls back to a stacks-only banner when either
                                // stack has units, and reports failure otherwise; the same pattern
                                // repeats for each media type below.
                                if(stack.size() > 0 || stackDummy.size() > 0){
                                    ad = AdRequest.createBannerAd(request, "", "", "", -1, new JSONObject(), "", "", -1, "", stack, stackDummy, 0, null, 0, isEligible);
                                    callback.onAdLoaded(ad);
                                }else {
                                    StaticAdHelper.logError(request.crashlytics, "Image URL Empty", null, adUnitId);
                                    callback.onAdFailedToLoad("Image URL Empty");
                                }
                                return;
                            }
                            BannerAd finalAd = ad;
                            // The callback and downloader are stored on the shared AdRequest,
                            // replacing any set by an earlier load through the same request.
                            request.imageCallback = request.new DownloadImageCallback() {
                                @Override
                                public void onCached() {
                                    callback.onAdLoaded(finalAd);
                                }

                                @Override
                                public void onDownloaded() {
                                    callback.onAdLoaded(finalAd);
                                }

                                @Override
                                public void onFailed() {
                                    // The stacks are checked when the failure arrives, and then a
                                    // stacks-only banner or a failure is delivered.
                                    if(stack.size() > 0 || stackDummy.size() > 0){
                                        BannerAd finalAd = AdRequest.createBannerAd(request, "", "", "", -1, new JSONObject(), "", "", -1, "", stack, stackDummy, 0, null, 0, isEligible);
                                        callback.onAdLoaded(finalAd);
                                    }else {
                                        StaticAdHelper.logError(request.crashlytics, "Image Download Failed", null, adUnitId);
                                        callback.onAdFailedToLoad("Image Download Failed");
                                    }
                                }
                            };
                            request.imageDownloader = request.new DownloadImage(request.imageCallback);
                            request.imageDownloader.download(imageUrl);
                        }else if(mediaType == 2){
                            if(imageUrl.equals("")){
                                if(stack.size() > 0 || stackDummy.size() > 0){
                                    ad = AdRequest.createBannerAd(request, "", "", "", -1, new JSONObject(), "", "", -1, "", stack, stackDummy, 0, null, 0, isEligible);
                                    callback.onAdLoaded(ad);
                                }else {
                                    StaticAdHelper.logError(request.crashlytics, "Gif url is empty", null, adUnitId);
                                    callback.onAdFailedToLoad("Gif url is empty");
                                }
                                return;
                            }
                            callback.onAdLoaded(ad);
                        }else if(mediaType == 3){
                            if(gifUrl.equals("")){
                                if(stack.size() > 0 || stackDummy.size() > 0){
                                    ad = AdRequest.createBannerAd(request, "", "", "", -1, new JSONObject(), "", "", -1, "", stack, stackDummy, 0, null, 0, isEligible);
                                    callback.onAdLoaded(ad);
                                }else {
                                    StaticAdHelper.logError(request.crashlytics, "Lottie url is empty", null, adUnitId);
                                    callback.onAdFailedToLoad("Lottie url is empty");
                                }
                                return;
                            }
                            callback.onAdLoaded(ad);
                        }else if(mediaType == 4){
                            if(htmlUrl.equals("")){
                                if(stack.size() > 0 || stackDummy.size() > 0){
                                    ad = AdRequest.createBannerAd(request, "", "", "", -1, new JSONObject(), "", "", -1, "", stack, stackDummy, 0, null, 0, isEligible);
                                    callback.onAdLoaded(ad);
                                }else {
                                    StaticAdHelper.logError(request.crashlytics, "Html link is empty", null, adUnitId);
                                    callback.onAdFailedToLoad("Html Link is empty");
                                }
                                return;
                            }
                            callback.onAdLoaded(ad);
                        }else{
                            if(stack.size() > 0 || stackDummy.size() > 0){
                                ad = AdRequest.createBannerAd(request, "", "", "", -1, new JSONObject(), "", "", -1, "", stack, stackDummy, 0, null, 0, isEligible);
                                callback.onAdLoaded(ad);
                            }else {
                                StaticAdHelper.logError(request.crashlytics, "Media Type not yet supported", null, adUnitId);
                                callback.onAdFailedToLoad("Media Type not yet supported");
                            }
                            return;
                        }

                    }catch(Exception e){
                        // A null message skips logging but still reaches the fallback below.
                        if(e.getMessage() != null){
                            if(!e.getMessage().equals("Acme Banner No Fill")) {
                                StaticAdHelper.logError(request.crashlytics, "" + e.getMessage(), null, adUnitId);
                            }
                        }
                        if(stack.size() > 0 || stackDummy.size() > 0){
                            BannerAd ad = AdRequest.createBannerAd(request, "", "", "", -1, new JSONObject(), "", "", -1, "", stack, stackDummy, 0, null, 0, isEligible);
                            callback.onAdLoaded(ad);
                        }else {
                            callback.onAdFailedToLoad("Something went wrong 1 : Acme Banner");
                        }
                    }
                } catch (Exception e) {
                    // Exceptions thrown outside the inner block, for example by the eligibility
                    // check or sorting, report failure directly without trying the stacks.
                    StaticAdHelper.logError(request.crashlytics, e.getMessage(), null, adUnitId);
                    callback.onAdFailedToLoad("Something went wrong 3 : Acme Banner " + e);
                }

            }
        });
    }
}
