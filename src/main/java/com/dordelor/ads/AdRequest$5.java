/*
 * Turns a JSON array response into an interstitial ad for the caller's InterstitialAdLoadCallback.
 * onResponse splits the entries into ad units, kept as two priority-sorted queues (regular and
 * isDummy), and one ad content object, trims the regular queue against the content's "p" rank,
 * then reads the content fields into an AdRequest$5$1. Depending on "st" and "m", it either
 * returns an ad built from the queues at once or starts an image, Lottie, HTML, video or Glide
 * load whose inner callback finishes the job. Any exception that escapes falls back to the queues,
 * and only when both are empty is failure reported.
 */
package com.dordelor.ads;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.interstitial.InterstitialAdLoadCallback;
import com.dordelor.ads.videoAds.VideoCacheHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

class AdRequest$5 extends JsonArrayApiRequestCallback
{
    /**
     * this$0 supplies crashlytics, context, the downloader state and createInterstitialAd;
     * adUnitId is attached to every logged error.
     */
    final AdRequest this$0;
    final String adUnitId;
    final InterstitialAdLoadCallback callback;
    final String adType;
    final String title;
    final int placement;
    final JSONObject extras;

    @Override
    public void onError(com.android.volley.VolleyError error)
    {
        Log.d("xxErrorPrediction", (new StringBuilder()).append(error).append(" .. ").toString());
        // The Volley error text is appended to the failure message so the caller sees the cause.
        callback.onAdFailedToLoad((new StringBuilder()).append("Failed to load : NimbusInterstitial ").append(error).toString());
    }

    @Override
    public void onResponse(org.json.JSONArray jsonarray)
    {
        ArrayList arraylist;
        ArrayList arraylist1;
        JSONObject jsonobject;
        LinkedList linkedlist;
        LinkedList linkedlist1;
        Throwable throwable;
        boolean flag;
        LinkedList linkedlist2;
        arraylist = new ArrayList();
        arraylist1 = new ArrayList();
        // These start as null so the final fallback can tell whether the queues were built before
        // an exception.
        linkedlist2 = null;
        linkedlist = null;
        jsonobject = null;
        linkedlist1 = null;
        // hasLeFlag is read once from the whole array and forwarded unchanged to every
        // createInterstitialAd call and every inner callback.
        flag = this$0.hasLeFlag(jsonarray);
        try
        {
            // An empty array reports no fill at once, before any entry is parsed.
            if (jsonarray.length() == 0)
            {
                callback.onAdFailedToLoad("No Fill : Nimbus");
                return;
            }
            // Starts as an empty object so the content stays usable when no entry has t 1; a later
            // t 1 entry replaces an earlier one, and entries with any other t are ignored.
            jsonobject = new JSONObject();
            for (int i=0; i < jsonarray.length(); i++) {
                // Each entry is parsed on its own: a malformed one is logged and skipped while the
                // rest still load.
                try {
                    JSONObject jsonobject2 = jsonarray.getJSONObject(i);
                    // t: 0 = ad unit entry, 1 = ad content
                    int j = jsonobject2.getInt("t");
                    if (j == 0)
                    {
                        final AdUnitData data = new AdUnitData(jsonobject2);
                        // Invalid units are dropped; isDummy units go to the second list, which
                        // becomes the queue linkedlist1.
                        if (data.isValid())
                            if (data.isDummy())
                                arraylist1.add(data);
                            else
                                arraylist.add(data);
                    } else
                    if (j == 1)
                        jsonobject = jsonobject2;
                } catch (Exception exception2) {
                    StaticAdHelper.logError(this$0.crashlytics, exception2.getMessage(), null, adUnitId);

                    exception2.printStackTrace();
                }
            }
            // Both lists are ordered by AdUnitPriorityComparator so that the trim below can cut
            // the tail.
            if (arraylist.size() > 0)
                Collections.sort(arraylist, new AdRequest.AdUnitPriorityComparator());
            if (arraylist1.size() > 0)
                Collections.sort(arraylist1, new AdRequest.AdUnitPriorityComparator());
            try
            {
                // Without "p" the regular list is kept whole.
                if (jsonobject.has("p"))
                {
                    String s = jsonobject.getString("p");
                    int k = 0;
                    // Finds k, the first sorted unit whose priority the content's "p" beats
                    // (compareAdIds greater than 0), or -1 when none does.
                    do
                    {
                        if (k >= arraylist.size())
                        {
                            k = -1;
                            break;
                        }
                        String s1 = ((AdUnitData)arraylist.get(k)).getPriority();
                        if (this$0.compareAdIds(s, s1) > 0)
                            break;
                        k++;
                    } while (true);
                    // drop the ad units from the first one that the ad content outranks
                    int l = arraylist.size();
                    int i1 = k;
                    // With four units and k = 2, the loop removes the last unit until the size
                    // equals 2, keeping indexes 0 and 1; k = 0 empties the list and k = -1 removes
                    // nothing.
                    if (l != i1 && k != -1)
                        do
                        {
                            arraylist.remove(arraylist.get(-1 + arraylist.size()));
                            i1 = k;
                        } while (i1 != arraylist.size());
                    linkedlist2 = new LinkedList(arraylist);
                } else
                {
                    linkedlist2 = new LinkedList(arraylist);
                }
            }
            catch (Exception exception1)
            {
                // If the trim fails partway, the regular queue is built from whatever the list
                // holds at that moment.
                StaticAdHelper.logError(this$0.crashlytics, exception1.getMessage(), null, adUnitId);
                exception1.printStackTrace();
                linkedlist2 = new LinkedList(arraylist);
            }
            linkedlist = linkedlist2;
            linkedlist1 = new LinkedList(arraylist1);
            // Fails only when both queues are empty and the content object has no keys, as happens
            // when no t 1 entry arrived.
            if (arraylist.size() == 0 && (linkedlist1.size() == 0 && jsonobject.length() == 0))
            {
                    callback.onAdFailedToLoad("No data for interstitial");
                    return;
            }
            try
            {
                    int     campaignId, windCount;
                    int     adType;
                    String  clickUrl, ic, adCode, advertiserName, title, lottieUrl, htmlUrl;
                    String  advertiserId, priority, callToAction, tagLine, headline, adKey, imageUrl, videoUrl;
                    // Every content key is optional; a missing key gives an empty string or zero,
                    // except where a branch below sets its own default.
                    adCode = "";
                if(jsonobject.has("a")){
                    adCode = jsonobject.getString("a");
                }
                if(jsonobject.has("st")){
                    priority = jsonobject.getString("st");
                }else{
                    priority = "";
                }

                if(jsonobject.has("c_description")){
                    jsonobject.getString("c_description");
                }
                if(jsonobject.has("cu")){
                    clickUrl =  jsonobject.getString("cu");
                }else{
                    clickUrl =  "";
                }

                if(jsonobject.has("ct")){
                    callToAction = jsonobject.getString("ct");
                }else{
                    callToAction =  "";
                }

                if(jsonobject.has("iu")){
                    imageUrl =  jsonobject.getString("iu");
                }else{
                    imageUrl =  "";
                }
                if(jsonobject.has("ci")){
                    campaignId = jsonobject.getInt("ci");
                }else{
                    campaignId = 0;
                }

                if(jsonobject.has("tt")){
                    title = jsonobject.getString("tt");
                }else{
                    title = "";
                }
                if(jsonobject.has("an")){
                    advertiserName = jsonobject.getString("an");
                }else{
                    advertiserName = "";
                }
                if(jsonobject.has("ic")){
                    ic = jsonobject.getString("ic");
                }else{
                    ic = "";
                }
                if(jsonobject.has("bt")){
                    tagLine = jsonobject.getString("bt");
                }else{
                    tagLine = "";
                }

                if(jsonobject.has("dt")){
                    windCount = jsonobject.getInt("dt");
                }else{
                    windCount = 0;
                }
                // cc and ctc fall back to fixed literals instead of empty strings.
                if(jsonobject.has("cc")){
                    headline = jsonobject.getString("cc");
                }else{
                    headline = "#4736A9";
                }
                if(jsonobject.has("ctc")){
                    adKey = jsonobject.getString("ctc");
                }else{
                    adKey = "#ffffff";
                }
                if(jsonobject.has("sn")){
                    advertiserId = jsonobject.getString("sn");
                }else{
                    advertiserId = "";
                }
                long skipDuration = 0;
                // sk is read under its own try, so a bad value is logged, leaves skipDuration at 0
                // and does not stop the load.
                try {
                    if (jsonobject.has("sk")) {
                        skipDuration = jsonobject.getLong("sk");
                    }
                }catch (Exception e){
                    StaticAdHelper.logError(this$0.crashlytics, e.getMessage(), null, adUnitId);

                    e.printStackTrace();
                }
                if(jsonobject.has("lu")){
                    lottieUrl = jsonobject.getString("lu");
                }else{
                    lottieUrl = "";
                }
                if(jsonobject.has("hu")){
                    htmlUrl = jsonobject.getString("hu");
                }else{
                    htmlUrl = "";
                }
                // m selects the media branch below and is 1 when absent.
                adType=1;
                if(jsonobject.has("m")){
                    adType = jsonobject.getInt("m");
                }
                if(jsonobject.has("vu")){
                    videoUrl = jsonobject.getString("vu");
                }else{
                    videoUrl = "";
                }

                Uri videoUri = Uri.parse(videoUrl);
                int autoCloseInterval=0;
                if(jsonobject.has("fcv")){
                    autoCloseInterval = jsonobject.getInt("fcv");
                }
                int windowStatus=0;
                FrequencyType frequencyType=null;
                if(jsonobject.has("fct")){
                    // valueOf throws IllegalArgumentException for a name that matches no
                    // FrequencyType constant; that lands in the outer catch and the queues are
                    // used instead.
                    frequencyType = FrequencyType.valueOf(jsonobject.getString("fct"));
                }
                if(jsonobject.has("sg")){
                    windowStatus = jsonobject.getInt("sg");
                }

                    Uri downloadedUri = Uri.parse(imageUrl);
                    // The ad is built before branching so every media callback gets the same
                    // object together with both queues and the flag.
                    AdRequest$5$1 interstitialAd = new AdRequest$5$1(this, clickUrl, imageUrl, jsonobject,
                            autoCloseInterval, frequencyType, windowStatus, adCode, priority, campaignId, adType,
                            htmlUrl, skipDuration, linkedlist, linkedlist1, videoUri, windCount, videoUrl,
                            advertiserName, tagLine, callToAction, ic, title, headline, advertiserId, adKey, flag);
                        // only these subtypes carry their own media
                        if (!priority.equals("1") && !priority.equals("3") && !priority.equals("4")
                                && !priority.equals("5") && !priority.equals("6"))
                        {
                            // For any other "st" value the content is ignored and the ad comes
                            // from the queues alone; with "st" of "2" and one regular unit,
                            // createInterstitialAd gets that one-unit queue.
                            if (linkedlist.isEmpty() && linkedlist1.isEmpty())
                            {
                                StaticAdHelper.logError(this$0.crashlytics, "Ad subtype not yet supported", null, adUnitId);
                                callback.onAdFailedToLoad("Ad subtype not yet supported");
                                return;
                            }
                            callback.onAdLoaded(this$0.createInterstitialAd(linkedlist, linkedlist1, flag));
                            return;
                        }
                        // From here each media branch starts an asynchronous load and returns; the
                        // ad reaches the caller from that branch's inner callback.
                        if(imageUrl!=null && adType == 2) {

                                // The image URI goes through a Glide request chain whose target is
                                // an AdRequest$5$2 holding the ad, the queues and the flag.
                                Glide.t(this$0.context).m().u0(downloadedUri).diskCacheStrategy(DiskCacheStrategy.a)
                                        .p0(new AdRequest$5$2(this, interstitialAd, linkedlist, linkedlist1, flag));

                                return;
                            }else if(adType == 1){
                            //image
                            if(this$0.downloadCallback==null) {
                                // The callback is created only when this$0 has none and is then
                                // kept on this$0; a new DownloadImage is built around it on each
                                // such request.
                                this$0.downloadCallback = new AdRequest$5$3(this, interstitialAd, linkedlist, linkedlist1, flag);
                            }
                            this$0.downloader =  this$0.new DownloadImage(this$0.downloadCallback);

                            this$0.downloader.download(imageUrl);
                            return;

                    }else if(adType == 3) {
                            //lottie
                            this$0.fetchJson(lottieUrl, new AdRequest$5$4(this, clickUrl, imageUrl, autoCloseInterval,
                                    frequencyType, windowStatus, adCode, priority, campaignId, adType, htmlUrl,
                                    windCount, skipDuration, linkedlist, linkedlist1, flag));
                            // The Lottie JSON at lu is fetched with AdRequest$5$4, which receives
                            // the content fields again rather than the built ad.
                            return;
                        }
                        else if(adType==4 && htmlUrl!=null)
                        {
                            try {

                                // The WebView comes from MySingleton; settings and the
                                // AdRequest$5$5 client are set before loadUrl so the client sees
                                // this page's events, and LOAD_CACHE_ELSE_NETWORK serves cached
                                // resources when present.
                                WebSettings settings = MySingleton.getInstance(this$0.context).getWebView().getSettings();
                                settings.setJavaScriptEnabled(true);
                                settings.setBuiltInZoomControls(false);
                                settings.setLoadsImagesAutomatically(true);
                                settings.setAppCacheEnabled(true);
                                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                                MySingleton.getInstance(this$0.context).getWebView().setWebViewClient(
                                        new AdRequest$5$5(this, interstitialAd, linkedlist, linkedlist1, flag));

                                MySingleton.getInstance(this$0.context).getWebView().loadUrl(htmlUrl);
                                return;
                            } catch (Exception e) {
                                    // If the WebView setup throws, the ad falls back to the
                                    // queues, or fails when both are empty.
                                    if (linkedlist2.isEmpty() && linkedlist1.isEmpty()) {
                                        StaticAdHelper.logError(this$0.crashlytics, "failed to load html ", null, adUnitId);
                                        callback.onAdFailedToLoad("failed to load html ");
                                    } else {
                                        callback.onAdLoaded(this$0.createInterstitialAd(linkedlist2, linkedlist1, flag));
                                    }
                                    e.printStackTrace();
                                return;
                            }
                        }
                        else if(adType==5){

                            // The video at vu is handed to VideoCacheHelper, and AdRequest$5$6
                            // completes the load.
                            new VideoCacheHelper(this$0.context).cacheVideo(Uri.parse(videoUrl),
                                    new AdRequest$5$6(this, interstitialAd, linkedlist, linkedlist1, flag));

                            return;
                        }
                        // Reached only for an m value outside 1 to 5; the queues are used alone.
                        if (linkedlist2.isEmpty() && linkedlist1.isEmpty())
                        {
                            callback.onAdFailedToLoad((new StringBuilder()).append("Something went wrong : Nimbus Banner").toString());
                            return;
                        } else
                        {
                            callback.onAdLoaded(this$0.createInterstitialAd(linkedlist2, linkedlist1, flag));
                            return;
                        }

            }
            catch (Exception exception) {
                // Either catch keeps the exception for the shared fallback below.
                throwable = exception;
            }
        }
        catch (Exception exception) {
            throwable = exception;
        }
        // Reached only through the two catches, since every other path returns; linkedlist and
        // linkedlist1 are still null when the failure came before they were assigned, so both are
        // checked before use.
        if(linkedlist != null && !linkedlist.isEmpty() || linkedlist1 != null && !linkedlist1.isEmpty()) {
            callback.onAdLoaded(this$0.createInterstitialAd(linkedlist, linkedlist1, flag));

        } else {
            StaticAdHelper.logError(this$0.crashlytics, throwable.getMessage(), null, adUnitId);
            callback.onAdFailedToLoad((new StringBuilder()).append("Something went wrong : Nimbus Interstitial ").append(throwable).toString());
        }
        throwable.printStackTrace();
        return;

    }

    /**
     * Captures the enclosing request and the load arguments for use by onResponse and its inner
     * callbacks.
     */
    AdRequest$5(final AdRequest this$02,final InterstitialAdLoadCallback callback,final String adUnitId, int placement,
            final String adType, final String title,
            final JSONObject extras){
        super();
        this.this$0 = this$02;
        this.callback = callback;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.adType = adType;
        this.title = title;
        this.extras = extras;

    }
}
