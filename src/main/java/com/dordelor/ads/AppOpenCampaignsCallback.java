/*
 * Builds an app open ad request once the rejected campaigns are known, sends it to a randomly
 * chosen server host, and turns the returned array into an app open ad for the caller's
 * AppOpenAdLoadCallback. Array entries of type 0 become banner or dummy ad units, which are sorted
 * by priority and trimmed by the app open entry's priority; an entry of type 1 supplies the app
 * open creative. The creative's media type decides how its asset is fetched (image, GIF, Lottie
 * JSON, HTML page or video), and the ad is delivered only when that asynchronous fetch reports
 * success. If the creative is missing or cannot be read but some banner or dummy units remain, an
 * app open ad carrying only those units is delivered instead.
 */
package com.dordelor.ads;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dordelor.ads.appopen.AppOpenAdData;
import com.dordelor.ads.appopen.ParthAppOpenAd;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.utils.DBHandler;
import com.dordelor.ads.videoAds.VideoCacheHelper;
import com.dordelor.ads.videoAds.VideoCacheListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The load starts only when DBHandler calls onCampaignsReceived with the rejected campaigns; the
 * four fields are captured at construction and read by every response path.
 */
class AppOpenCampaignsCallback implements DBHandler.RejectedCampaignsCallback {
    final AdRequest request;
    final ParthAppOpenAd.AppOpenAdLoadCallback callback;
    final String adUnitId;
    /**
     * Used as the base request body, and also stored as a string in each AppOpenAdData built here.
     */
    final JSONObject requestParams;

    AppOpenCampaignsCallback(AdRequest request, ParthAppOpenAd.AppOpenAdLoadCallback callback, String adUnitId, JSONObject requestParams) {
        this.request = request;
        this.callback = callback;
        this.adUnitId = adUnitId;
        this.requestParams = requestParams;
    }

    @Override
    public void onCampaignsReceived(JSONArray campaigns) {
        JSONObject params = new JSONObject();

        try {
             // Copying through the string form leaves the caller's requestParams unchanged when
             // the keys below are added; if the copy fails, params stays an empty object and the
             // request carries only those keys.
             params = new JSONObject(requestParams+"");
        } catch (Exception e) {

        }


        // The request lists ad units; here the list holds one object whose id is this ad unit.
        JSONArray adArray = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("id", adUnitId);
            adArray.put(object);
        }catch (Exception e){

        }

        try {
            params.put("adArray", adArray);
            // rejCamp forwards the campaign array received from DBHandler unchanged.
            params.put("rejCamp", campaigns);
            params.put("deviceId", StaticAdHelper.getDeviceId(request.context));
            params.put("advertId", StaticAdHelper.advertisingId);
        } catch (JSONException e) {}


        // a random server path segment is picked for each request
        LoadAdApiRequest apiRequest = new LoadAdApiRequest();
        // With three hosts, Math.random() returning 0.7 gives 2.1, truncated to index 2; the index
        // always stays below serverHosts.length because Math.random() is below 1.
        apiRequest.loadArrayAds(request.context, StaticAdHelper.getServerUrl() + "amAds/ad/"+ request.serverHosts[(int) (Math.random() * request.serverHosts.length)] +"/client/getAdForAdUnit", params, adUnitId,   new JsonArrayApiRequestCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        // A network or server error fails at once with the Volley error appended,
                        // and never reaches the banner-only fallback.
                        callback.onAdFailedToLoad("Failed to load : ZenithBanner " + error);
                    }

                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            // An empty array holds neither units nor a creative, so it fails here
                            // without trying the fallback.
                            if (response.length()==0) {
                                callback.onAdFailedToLoad("No Fill : Zenith");
                                return;
                            }

                            // nativeAdsList receives the valid units flagged as dummy and
                            // bannerAdsList the other valid units; both end up as the eligible
                            // lists in the ad data.
                            List<AdUnitData> bannerAdsList = new ArrayList<>();
                            List<AdUnitData> nativeAdsList = new ArrayList<>();

                            // Stays an empty object unless a type 1 entry arrives; its length
                            // later decides between the creative path and the fallback.
                            JSONObject appOpen = new JSONObject();
                            // Empty means the banner list is not trimmed. Each type 1 entry
                            // replaces appOpen, so the last one wins; p is read only from a
                            // non-empty entry and reset to empty when such an entry lacks it.
                            String adPriority = "";

                            for (int i = 0; i < response.length(); i++) {
                                try {


                                    JSONObject data = response.getJSONObject(i);


                                    // A missing t counts as 1, so an untyped entry is taken as the
                                    // app open creative; types other than 0 and 1 are ignored.
                                    int type = data.has("t") ? data.getInt("t") : 1;

                                    if (type == 0) {
                                        AdUnitData adUnitData = new AdUnitData(data);
                                        // Units that fail isValid are dropped.
                                        if (adUnitData.isValid()) {
                                            if (adUnitData.isDummy())
                                                nativeAdsList.add(adUnitData);
                                            else bannerAdsList.add(adUnitData);
                                        }
                                    } else if (type == 1) {
                                        appOpen = data;
                                        if (data.length()!=0) {
                                            if(data.has("p")){
                                                adPriority = data.getString("p");
                                            } else adPriority = "";
                                        }
                                    }


                                } catch (Exception e) {
                                    // A malformed entry is logged and skipped so that the rest of
                                    // the array is still read.
                                    StaticAdHelper.logError(request.crashlytics, e.getMessage(), null, adUnitId);
                                }
                            }

                            boolean isEligibleImpressionEvent;

                            // Computed from the whole raw response and passed into every
                            // AppOpenAdData built below, including the fallback one.
                            isEligibleImpressionEvent = AdRequest.checkEligibleArray(request, response);

                            // Both lists are put in AdRequest.AdUnitPriorityComparator order so
                            // that the priority cut below works on sorted units.
                            if (bannerAdsList.size()>0) Collections.sort(bannerAdsList, new AdRequest.AdUnitPriorityComparator());

                            if (nativeAdsList.size()>0) Collections.sort(nativeAdsList, new AdRequest.AdUnitPriorityComparator());

                            // cut the sorted list at the first ad unit matched against the app open priority
                            if (!adPriority.equals("")) {
                                // Example: for sorted units u0, u1, u2 where isVersionNewer is
                                // first true at i = 1, only u0 is kept; true at i = 0 empties the
                                // list; never true keeps all three.
                                for (int i=0; i<bannerAdsList.size(); i++){
                                    if (AdRequest.isVersionNewer(adPriority, bannerAdsList.get(i).priority)){
                                        if (i==0) bannerAdsList = new ArrayList<>();
                                        else bannerAdsList = bannerAdsList.subList(0, i);
                                        break;
                                    }
                                }
                            }


                            // Copying into new LinkedLists also detaches a trimmed subList view
                            // from its backing list; these copies are what the ad data receives.
                            LinkedList<AdUnitData> eligibleBannerAds = new LinkedList<>(bannerAdsList);
                            LinkedList<AdUnitData> eligibleDummyAds = new LinkedList<>(nativeAdsList);


                            try {
                                // Throwing routes a missing creative into the catch below, where
                                // this exact message skips the error log before the banner-only
                                // fallback is tried.
                                if (appOpen.length() == 0) throw new Exception("Zenith Open Ads No Fill");

                                // cu and ci are required: a missing key throws JSONException,
                                // which leads to the same fallback as a missing creative, while
                                // every other key has a default.
                                String clickUrl = appOpen.getString("cu");

                                String imageUrl = "";
                                if(appOpen.has("iu")) imageUrl = appOpen.getString("iu");

                                int campaignId = appOpen.getInt("ci");

                                String lottieUrl="";
                                if (appOpen.has("lu")) lottieUrl = appOpen.getString("lu");

                                String htmlUrl="";
                                if (appOpen.has("hu")) htmlUrl = appOpen.getString("hu");

                                int mediaType = -1;
                                if (appOpen.has("m")) mediaType = appOpen.getInt("m");

                                // fcv, fct and sg default to 0, null and 0 and are passed into the
                                // ad data as read.
                                int frequentlyCount = 0;
                                if (appOpen.has("fcv")) frequentlyCount = appOpen.getInt("fcv");

                                FrequencyType freqType = null;
                                // An fct value that names no FrequencyType constant makes valueOf
                                // throw IllegalArgumentException, which also ends in the fallback.
                                if (appOpen.has("fct")) freqType = FrequencyType.valueOf(appOpen.getString("fct"));

                                int showGapTime = 0;
                                if (appOpen.has("sg")) showGapTime = appOpen.getInt("sg");

                                String videoUrl="";
                                if (appOpen.has("vu")) videoUrl = appOpen.getString("vu");

                                Uri videoUri = Uri.parse(videoUrl);

                                Uri videoLocation = null;
                                // The cached file path is the cache directory plus the URL's last
                                // path segment: a video URL ending in /ads/clip.mp4 maps to
                                // cacheDir/clip.mp4; without vu the location stays null.
                                if (!videoUrl.equals("")) {
                                    videoLocation = Uri.parse(request.context.getCacheDir()+"/"+videoUri.getLastPathSegment());
                                }

                                AppOpenAdData appOpenAdData;
                                // The two constructor calls differ only in the last argument, the
                                // cached path as a string or null; the seventh argument is null in
                                // both and is filled later only for Lottie creatives.
                                if(videoLocation!=null){
                                    appOpenAdData = new AppOpenAdData(campaignId, mediaType, clickUrl, imageUrl, lottieUrl,
                                            htmlUrl, null, adUnitId, requestParams+"", eligibleBannerAds,
                                            eligibleDummyAds, frequentlyCount, freqType, showGapTime, isEligibleImpressionEvent,
                                            request.crashlytics, videoUrl, videoLocation.toString());
                                }else{
                                    appOpenAdData = new AppOpenAdData(campaignId, mediaType, clickUrl, imageUrl, lottieUrl,
                                            htmlUrl, null, adUnitId, requestParams+"", eligibleBannerAds,
                                            eligibleDummyAds, frequentlyCount, freqType, showGapTime, isEligibleImpressionEvent,
                                            request.crashlytics, videoUrl, null);
                                }


                                // Each media branch checks its own URL and starts an asynchronous
                                // fetch, and the ad reaches the callback only from that fetch's
                                // success handler.
                                if (mediaType == 1) {
                                    if (imageUrl.equals("")) {
                                        StaticAdHelper.logError(request.crashlytics, "Image URL Empty", null, adUnitId);
                                        // An image creative without iu fails outright instead of
                                        // falling back to banner units, because returning here
                                        // bypasses the catch; the GIF, Lottie and HTML checks
                                        // below behave the same way.
                                        callback.onAdFailedToLoad("Image URL Empty");
                                        return;
                                    }

                                    // The callback and downloader are stored on the request,
                                    // replacing any earlier ones there; a cache hit and a fresh
                                    // download deliver the same ad.
                                    request.imageCallback = request.new DownloadImageCallback() {
                                        @Override
                                        public void onCached() {
                                            callback.onAdLoaded(AdRequest.createAppOpenAd(request, adUnitId, appOpenAdData));
                                        }

                                        @Override
                                        public void onDownloaded() {
                                            callback.onAdLoaded(AdRequest.createAppOpenAd(request, adUnitId, appOpenAdData));
                                        }

                                        @Override
                                        public void onFailed() {
                                            StaticAdHelper.logError(request.crashlytics, "Image Download Failed", null, adUnitId);
                                            callback.onAdFailedToLoad("Image Download Failed");
                                        }
                                    };
                                    request.imageDownloader = request.new DownloadImage(request.imageCallback);
                                    request.imageDownloader.download(imageUrl);
                                    return;
                                } else if (mediaType == 2) {
                                    if (imageUrl.equals("")) {
                                        StaticAdHelper.logError(request.crashlytics, "Gif url is empty", null, adUnitId);
                                        callback.onAdFailedToLoad("Gif url is empty");
                                        return;
                                    }

                                    // The GIF is fetched before delivery. onResourceReady reports success and onLoadFailed
                                    // reports failure. onLoadCleared only logs, so clearing the target never
                                    // calls the callback.
                                    Glide.with(request.context).asGif().load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(new CustomTarget<GifDrawable>() {
                                        @Override
                                        public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
                                            Log.d("xxGif", "downloaded");
                                            callback.onAdLoaded(AdRequest.createAppOpenAd(request, adUnitId, appOpenAdData));
                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                            Log.d("xxGif", "cleared downloaded");
                                        }

                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            Log.d("xxGif", "not downloaded");
                                            StaticAdHelper.logError(request.crashlytics, "failed to download gif", null, adUnitId);
                                            callback.onAdFailedToLoad("failed to download gif");
                                            super.onLoadFailed(errorDrawable);
                                        }
                                    });

                                    return;

                                } else if (mediaType == 3) {
                                    if (lottieUrl.equals("")) {
                                        StaticAdHelper.logError(request.crashlytics, "Lottie url is empty", null, adUnitId);
                                        callback.onAdFailedToLoad("Lottie url is empty");
                                        return;
                                    }

                                    // The Lottie file is fetched as JSON and attached to the ad
                                    // data before delivery; afterwards this branch reaches the
                                    // common return after the branches.
                                    request.fetchJson(lottieUrl, new JsonObjectApiRequestCallback() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            StaticAdHelper.logError(request.crashlytics, "Zenith lottie ad failed to download", null, adUnitId);
                                            callback.onAdFailedToLoad("Zenith lottie ad failed to download");
                                        }

                                        @Override
                                        public void onResponse(JSONObject response) {
                                            // response+"" stores the JSON text in the slot that
                                            // was null when the ad data was built.
                                            appOpenAdData.setLottieJsonObject(response+"");
                                            callback.onAdLoaded(AdRequest.createAppOpenAd(request, adUnitId, appOpenAdData));
                                        }
                                    });


                                }else if (mediaType == 4) {
                                    if (htmlUrl.equals("")) {
                                        StaticAdHelper.logError(request.crashlytics, "Html Link is empty", null, adUnitId);
                                        callback.onAdFailedToLoad("Html Link is empty");
                                        return;
                                    }

                                    try {
                                        // JavaScript, zoom and image settings are applied before
                                        // the client is set and loadUrl starts the page.
                                        WebSettings webSettings = MySingleton.getInstance(request.context).getWebView().getSettings();
                                        webSettings.setJavaScriptEnabled(true);
                                        webSettings.setBuiltInZoomControls(false);
                                        webSettings.setLoadsImagesAutomatically(true);
                                        MySingleton.getInstance(request.context).getWebView().setWebViewClient(new WebViewClient() {
                                            // Whichever fires first, onPageFinished or a
                                            // main-frame error, decides the outcome;
                                            // onPageFinished can fire more than once for one load,
                                            // and later calls are ignored.
                                            private boolean reported;

                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                super.onPageFinished(view, url);
                                                Log.d("xxWebUrl", url+" .. ");
                                                if (reported) return;
                                                reported = true;
                                                callback.onAdLoaded(AdRequest.createAppOpenAd(request, adUnitId, appOpenAdData));
                                            }

                                            @Override
                                            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                                super.onReceivedError(view, request, error);
                                                // Errors for images, scripts and other subresources
                                                // are ignored, so only a main-frame error fails the
                                                // load.
                                                if (!request.isForMainFrame() || reported) return;
                                                reported = true;
                                                // The qualified
                                                // AppOpenCampaignsCallback.this.request is needed
                                                // because the parameter named request shadows the
                                                // field here.
                                                StaticAdHelper.logError(AppOpenCampaignsCallback.this.request.crashlytics, "failed to load html "+error.toString(), null, adUnitId);
                                                callback.onAdFailedToLoad("failed to load html "+error.toString());
                                            }

                                            @Override
                                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest requestx) {
                                                try {
                                                    String url = requestx.getUrl().toString();
                                                    // Only http or https navigations started by a user
                                                    // gesture leave the WebView through an ACTION_VIEW
                                                    // intent; returning false lets the WebView load
                                                    // everything else itself.
                                                    if (requestx.hasGesture() && url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                                                        view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                                                        return true;
                                                    }
                                                    return false;
                                                } catch (Exception exception) {
                                                    StaticAdHelper.logError(AppOpenCampaignsCallback.this.request.crashlytics, exception.getMessage(), null, adUnitId);
                                                    return false;
                                                }
                                            }
                                        });
                                        MySingleton.getInstance(request.context).getWebView().loadUrl(htmlUrl);
                                    }catch (Exception e){
                                        // Any exception while configuring the WebView or starting
                                        // the load is logged and reported as a failure.
                                        StaticAdHelper.logError(request.crashlytics, "failed to load html ", null, adUnitId);
                                        callback.onAdFailedToLoad("failed to load html ");
                                    }

                                }else if (mediaType==5){
                                    // The video is downloaded through VideoCacheHelper, and
                                    // delivery waits for onVideoCached.
                                    new VideoCacheHelper(request.context)
                                            .cacheVideo(Uri.parse(videoUrl), new VideoCacheListener() {
                                                @Override
                                                public void onVideoCached(Uri videoUri) {
                                                    callback.onAdLoaded(AdRequest.createAppOpenAd(request, adUnitId, appOpenAdData));
                                                }
                                                @Override
                                                public void onVideoError(Exception e) {
                                                    StaticAdHelper.logError(request.crashlytics, "Video Download Failed", null, adUnitId);
                                                    callback.onAdFailedToLoad("Video Download Failed");
                                                }
                                            });
                                }else {
                                    // Any other media type, including the default -1 when m is
                                    // absent, fails here without falling back to banner units,
                                    // since no exception is thrown.
                                    StaticAdHelper.logError(request.crashlytics, "Media Type not yet supported", null, adUnitId);
                                    callback.onAdFailedToLoad("Media Type not yet supported");
                                }

                                // At this point each branch has delivered, failed or started a
                                // fetch that will report later, so the fallback below must not
                                // run.
                                return;
                            } catch (Exception e) {
                                try {
                                    // Fallback example: with no type 1 entry but two valid banner
                                    // units, the delivered ad has campaign id -1, media type -1
                                    // and empty URLs and carries those two units; with no units at
                                    // all, loading fails.
                                    if (eligibleBannerAds.size()<=0 && eligibleDummyAds.size()<=0) {
                                        if (!e.getMessage().equals("Zenith Open Ads No Fill"))
                                            StaticAdHelper.logError(request.crashlytics, e.getMessage(), null, adUnitId);
                                        callback.onAdFailedToLoad("Something went wrong 1 : Zenith Banner");
                                        return;
                                    }

                                    callback.onAdLoaded(AdRequest.createAppOpenAd(request, adUnitId, new AppOpenAdData(-1, -1, "", "", "", "", "", adUnitId, "", eligibleBannerAds, eligibleDummyAds, 0, null, 0, isEligibleImpressionEvent, request.crashlytics, "", "")));
                                    return;
                                }catch (Exception e2){
                                    // A failure while building the fallback ad is logged and
                                    // reported.
                                    StaticAdHelper.logError(request.crashlytics, e2.getMessage(), null, adUnitId);
                                    callback.onAdFailedToLoad("Something went wrong : Zenith Banner");
                                    return;
                                }
                            }

                        } catch (Exception e) {
                            // Catches anything thrown outside the creative block, such as while
                            // reading the array or sorting the units.
                            StaticAdHelper.logError(request.crashlytics, e.getMessage(), null, adUnitId);
                            callback.onAdFailedToLoad("Something went wrong : Zenith Banner");
                        }
                    }
                });
    }
}
