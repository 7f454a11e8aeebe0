/*
 * Builds ad requests and turns the server's JSON replies into ad objects. The public load methods
 * (all except the inline one first call onAdRequested) pass DBHandler.getRejectedCampaigns a
 * callback object that carries the request on with the rejected-campaign list. Replies come back
 * through the static bridge methods, such as parseBannerAd and parseNativeAd, which reach the
 * private parsers. The parsers pick a path by media type and preload the image, GIF or video where
 * needed. They then hand the load callback either a filled ad or an empty placeholder that keeps
 * only the waterfall queues, or a failure message when both queues are empty.
 */
package com.dordelor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.appopen.AppOpenAdActivity;
import com.dordelor.ads.appopen.AppOpenAdData;
import com.dordelor.ads.appopen.ParthAppOpenAd;
import com.dordelor.ads.appopen.ParthFullScreenContentCallback;
import com.dordelor.ads.banner.BannerAd;
import com.dordelor.ads.banner.BannerAdLoadCallback;
import com.dordelor.ads.contextual.ContextualAd;
import com.dordelor.ads.contextual.ContextualAdBrandData;
import com.dordelor.ads.contextual.ContextualAdEventData;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.inlinenative.InlineNativeAdLoadCallback;
import com.dordelor.ads.interactive.ScratchCard.ScratchCardData;
import com.dordelor.ads.interactive.prediction.PredictionDataNew;
import com.dordelor.ads.interstitial.InterstitialAd;
import com.dordelor.ads.interstitial.InterstitialAdLoadCallback;
import com.dordelor.ads.nativeAd.MediaContent;
import com.dordelor.ads.nativeAd.NativeAd;
import com.dordelor.ads.nativeAd.NativeAdLoadCallback;
import com.dordelor.ads.utils.DBHandler;
import com.dordelor.ads.videoAds.VideoCacheHelper;
import com.dordelor.ads.videoAds.VideoCacheListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds a Context and the shared DBHandler for all its loads; several loads on one
 * instance also share the two image-preload fields below.
 */
public class AdRequest {

    /**
     * Set by both parsers to the callback of the most recent image preload; each new image-type
     * response replaces it, so it reflects only the latest download.
     */
    DownloadImageCallback imageCallback;
    /**
     * Downloader for the most recent image preload, replaced together with imageCallback on each
     * image-type response.
     */
    DownloadImage imageDownloader;
    Context context;
    DBHandler dbHandler;
    /**
     * Null when the one-argument constructor is used; every ad built in this class returns this
     * value unchanged as its crash reporter, null included.
     */
    FirebaseCrashlytics crashlytics;
    private final int retryLimit = 2;
    private final int retryDelay = 1;
    /**
     * One entry is picked at random for each inline request and used as a path segment of the ad
     * URL; with four entries, Math.random()*4 truncated to int gives an index from 0 to 3.
     */
    String[] serverHosts = {"n", "p", "b", "i"};

    /**
     * Initializes StaticAdHelper up front; request building later reads the server URL, device id
     * and advertising id through it.
     */
    public AdRequest(Context context, FirebaseCrashlytics crashlytics) {
        this.context = context;
        this.dbHandler = DBHandler.getInstance(context);
        StaticAdHelper.initialize(context);
        this.crashlytics = crashlytics;
    }

    /**
     * Same setup without a crash reporter, so crashlytics stays null and is passed on as null to
     * every ad built here.
     */
    public AdRequest(Context context) {
        this.context = context;
        this.dbHandler = DBHandler.getInstance(context);
        StaticAdHelper.initialize(context);
        this.crashlytics = null;
    }

    /**
     * Outcomes of a DownloadImage preload. onCached is called when Fresco already holds the
     * decoded bitmap in memory, onDownloaded after a finished fetch with a bitmap, and onFailed
     * for a failed or incomplete result.
     */
    public abstract class DownloadImageCallback {
        public abstract void onCached();
        public abstract void onDownloaded();
        public abstract void onFailed();
    }

    /**
     * onAdRequested is called before the rejected-campaign lookup starts, so it comes before any
     * load result; AppOpenCampaignsCallback receives the list and continues.
     */
    public void loadAppOpenAd(String adUnitId, ParthAppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback, JSONObject extraData) {
        appOpenAdLoadCallback.onAdRequested();
        dbHandler.getRejectedCampaigns(new AppOpenCampaignsCallback(this, appOpenAdLoadCallback, adUnitId, extraData));
    }

    /**
     * Unlike the other load methods, this one sends no onAdRequested signal; the rejected-campaign
     * list goes straight into requestInlineAd through the lambda.
     */
    public void loadInlineNativeAd(String adUnitId, JSONObject config, InlineNativeAdLoadCallback callback){
        dbHandler.getRejectedCampaigns(
                rejCamps -> requestInlineAd(callback, adUnitId, config, rejCamps)
        );
    }


    /**
     * Builds the inline request body as a copy of config plus adArray, rejCamp, deviceId and
     * advertId, then posts it; BannerResponseCallback receives the server reply together with the
     * original config.
     */
    private void requestInlineAd(InlineNativeAdLoadCallback callback, String adUnitId, JSONObject config, JSONArray rejCamps){
        BannerResponseCallback inlineAdResponseCallback = new BannerResponseCallback(this, callback, adUnitId, config);
        JSONObject data = new JSONObject();

        try {
            // Copies config by reparsing its string form, so the puts below leave the caller's
            // object untouched; a null config becomes the string "null", parsing throws, and the
            // empty object created above is used.
            data = new JSONObject(config + "");
        } catch (Exception e) {

        }

        // adArray holds one entry, e.g. [{"id":"unit1"}], the same shape that getAdIds reads back.
        JSONArray adIds = new JSONArray();
        try {
            JSONObject part = new JSONObject();
            part.put("id", adUnitId);
            adIds.put(part);
        } catch (Exception e) {

        }

        // With org.json, a put with a null value removes the key instead of storing it, so a null
        // rejCamps or advertisingId simply leaves that key out of the body.
        try {
            data.put("adArray", adIds);
            data.put("rejCamp", rejCamps);
            data.put("deviceId", StaticAdHelper.getDeviceId(context));
            data.put("advertId", StaticAdHelper.advertisingId);
        } catch (JSONException e) {

        }
        LoadAdApiRequest loadAdRequest = new LoadAdApiRequest();
        // The URL is the server base plus a fixed path with one random host letter, e.g. base +
        // "amAds/ad/p/client/getAdForAdUnitV2"; adUnitId is passed to loadObjectAds separately.
        loadAdRequest.loadObjectAds(context, StaticAdHelper.getServerUrl() + "amAds/ad/" + serverHosts[(int)(Math.random()*serverHosts.length)] + "/client/getAdForAdUnitV2", data, adUnitId, inlineAdResponseCallback);
    }

    /**
     * Static package-level bridges: callers that hold an AdRequest reach its private checks,
     * builders and parsers through these.
     */
    static boolean checkEligibleArray(AdRequest adRequest, JSONArray wfAdvertisers){
        return adRequest.hasEligibleEntry(wfAdvertisers);
    }

    static ParthAppOpenAd createAppOpenAd(AdRequest adRequest, String adUnitId, AppOpenAdData data) {
        return adRequest.buildAppOpenAd(adUnitId, data);
    }

    /**
     * Forwards all fifteen values unchanged; their order must match buildBannerAd's parameter list
     * exactly, as several neighbours share types.
     */
    static BannerAd createBannerAd(AdRequest adRequest, String clickUrl, String imageUrl, String adIdParameter, int campaignIdParameter, JSONObject extraData, String lottieUrl, String htmlUrl, int mediaType, String adType, Queue wfCallbacks, Queue dwfCallbacks, int frequencyCount, FrequencyType frequencyType, int frequencyCapMinutes, boolean clickable) {
        return adRequest.buildBannerAd(clickUrl, imageUrl, adIdParameter, campaignIdParameter, extraData, lottieUrl, htmlUrl, mediaType, adType, wfCallbacks, dwfCallbacks, frequencyCount, frequencyType, frequencyCapMinutes, clickable);
    }

    static ContextualAd createContextualAd(AdRequest adRequest, String adUnitId, String adId, int campId, JSONObject requestParams, ContextualAdBrandData brandAdBrand, ContextualAdEventData eventDate, boolean eligiblePost, int formatId) {
        return adRequest.buildContextualAd(adUnitId, adId, campId, requestParams, brandAdBrand, eventDate, eligiblePost, formatId);
    }

    /**
     * Returns true as soon as any entry is an object whose "le" reads as true with optBoolean. A
     * null or empty array gives false. Non-object entries throw, the exception is caught, and the
     * entry is skipped. An entry without "le" counts as false.
     */
    private boolean hasEligibleEntry(JSONArray wfAdvertisers){
        if(wfAdvertisers != null && wfAdvertisers.length()>0){
            for(int i = 0; i< wfAdvertisers.length(); i++){
                try {
                    JSONObject wfAdvertiser = wfAdvertisers.getJSONObject(i);
                    if(wfAdvertiser.optBoolean("le", false)){
                        return true;
                    }
                }catch (Exception e){
                }
            }
        }
        return false;
    }

    /**
     * Passes on the parser's exceptions, for example the no-fill exception for an empty response
     * or a JSONException for a missing ci.
     */
    static void parseBannerAd(AdRequest adRequest, String adUnitId, JSONObject data, JSONObject response, Queue wfCallbacks, Queue dwfCallbacks, InlineNativeAdLoadCallback callback, JSONObject auctionConfig) throws Exception {
        adRequest.parseBannerResponse(adUnitId, data, response, wfCallbacks, dwfCallbacks, callback, auctionConfig);
    }

    static void parseNativeAd(AdRequest adRequest, String adUnitId, JSONObject data, JSONObject response, Queue wfCallbacks, Queue dwfCallbacks, InlineNativeAdLoadCallback callback, JSONObject auctionConfig) throws JSONException {
        adRequest.parseNativeResponse(adUnitId, data, response, wfCallbacks, dwfCallbacks, callback, auctionConfig);
    }

    /**
     * Reads the au array from the auction config and applies the same test as hasEligibleEntry.
     * Any error is swallowed, so a null or empty config, a missing au, or an au that is not an
     * array all give false.
     */
    private boolean hasEligibleAuction(JSONObject auctionConfig) {
        try{
            if(auctionConfig == null || auctionConfig.length() == 0) return false;
            // Flag for checking any eligible advertiser, if there is one, the banner will be clickable
            JSONArray wfAdvertisers = auctionConfig.has("au") ? auctionConfig.getJSONArray("au") : null;
            if(wfAdvertisers != null && wfAdvertisers.length()>0){
                for(int i = 0; i< wfAdvertisers.length(); i++){
                    try {
                        JSONObject wfAdvertiser = wfAdvertisers.getJSONObject(i);
                        if(wfAdvertiser.optBoolean("le", false)){
                            return true;
                        }
                    }catch (Exception e){
                    }
                }
            }
        }catch (Exception e){

        }
        return false;
    }

    /**
     * Turns a banner response into a BannerAd and chooses delivery by m. Type 1 preloads the image
     * first, and types 2, 3 and 4 deliver at once when their URL is present. If the needed URL is
     * empty or the type is unknown, a blank placeholder is delivered when either queue has
     * entries; otherwise onAdFailedToLoad is called.
     */
    private void parseBannerResponse(String adId, JSONObject data, JSONObject response, Queue wfCallbacks, Queue dwfCallbacks, InlineNativeAdLoadCallback callback, JSONObject auctionConfig) throws Exception {
        // An empty object means no fill; throwing here skips every callback call and leaves
        // reporting to the caller of parseBannerAd.
        if (response.length() == 0) throw new Exception("Orbit Banner No Fill");

        String clickUrl = response.has("cu") ? response.getString("cu") : "";
        String imageUrl = response.has("iu") ? response.getString("iu") : "";
        // ci is the only required key: getInt throws JSONException when it is missing and aborts
        // the parse, while the other fields fall back to an empty string, -1, 0 or null.
        int campaignId = response.getInt("ci");
        String lottieUrl = response.has("lu") ? response.getString("lu") : "";
        String htmlLink = response.has("hu") ? response.getString("hu") : "";

        // A missing m becomes -1, which no branch below matches, so that response ends in the
        // placeholder-or-failure branch at the end.
        int mediaType = response.has("m") ? response.getInt("m") : -1;

        String adType = response.has("a") ? response.getString("a") : "";

        int frequencyCount = 0;
        FrequencyType frequencyType = null;
        int frequencyCapMinutes = 0;


        if(response.has("fcv")) frequencyCount = response.getInt("fcv");
        // valueOf throws IllegalArgumentException for any name that is not a FrequencyType
        // constant, and the exception leaves this method.
        if(response.has("fct")) frequencyType = FrequencyType.valueOf(response.getString("fct"));
        if(response.has("sg")) frequencyCapMinutes = response.getInt("sg");

        // Clickability comes from the auction config; the same flag goes to the image callback and
        // to every placeholder below.
        boolean clickable = hasEligibleAuction(auctionConfig);

        BannerAd bannerAd = buildBannerAd(clickUrl, imageUrl, adId, campaignId, data, lottieUrl, htmlLink, mediaType, adType, wfCallbacks, dwfCallbacks, frequencyCount, frequencyType, frequencyCapMinutes, hasEligibleAuction(auctionConfig));
        // Type 1 is the only banner type that waits for a download before delivery; the other
        // types hand over the ad as soon as their URL is known to be non-empty.
        if (mediaType == 1) {
            if (imageUrl.equals("")) {
                // Placeholder: empty URLs, campaign -1, media type -1 and no frequency cap, but it
                // keeps both waterfall queues of this request.
                if (wfCallbacks.size() > 0 || dwfCallbacks.size() > 0) {
                    callback.onAdLoaded(
                        buildBannerAd("", "", "", -1, new JSONObject(), "", "", -1, "", wfCallbacks, dwfCallbacks, 0, FrequencyType.NONE, 0, clickable)
                    );
                } else {
                    callback.onAdFailedToLoad("Image URL Empty");
                }

            } else {
                BannerImageCallback bannerImageCallback;
                // Stores the callback in the shared field and starts a Fresco preload;
                // BannerImageCallback receives onCached, onDownloaded or onFailed and reports to
                // the load callback from there, with the queues it needs for a fallback.
                imageCallback = (bannerImageCallback = new BannerImageCallback(this,callback, bannerAd, wfCallbacks, dwfCallbacks, frequencyCount, frequencyType, frequencyCapMinutes, clickable));
                imageDownloader = new DownloadImage(bannerImageCallback);
                imageDownloader.download(imageUrl);
            }
        } else if (mediaType == 2) {
            // Types 2, 3 and 4 only check that their URL is non-empty; nothing is fetched before
            // delivery.
            if (!imageUrl.equals("")) {
                callback.onAdLoaded(bannerAd);
            } else {
                if (wfCallbacks.size() > 0 || dwfCallbacks.size() > 0) {
                    callback.onAdLoaded(
                            buildBannerAd("", "", "", -1, new JSONObject(), "", "", -1, "", wfCallbacks, dwfCallbacks, 0, FrequencyType.NONE, 0, clickable)
                    );
                } else {
                    callback.onAdFailedToLoad("Gif url is empty");
                }
            }
        } else if (mediaType == 3) {
            if (!lottieUrl.equals("")) {
                callback.onAdLoaded(bannerAd);
            } else {
                if (wfCallbacks.size() > 0 || dwfCallbacks.size() > 0) {
                    callback.onAdLoaded(
                            buildBannerAd("", "", "", -1, new JSONObject(), "", "", -1, "", wfCallbacks, dwfCallbacks, frequencyCount, frequencyType, frequencyCapMinutes, clickable)
                    );
                } else {
                    callback.onAdFailedToLoad("Lottie url is empty");
                }
            }
        } else if (mediaType == 4) {
            if (!htmlLink.equals("")) {
                callback.onAdLoaded(bannerAd);
            } else {
                if (wfCallbacks.size() > 0 || dwfCallbacks.size() > 0){
                    callback.onAdLoaded(
                            buildBannerAd("", "", "", -1, new JSONObject(), "", "", -1, "", wfCallbacks, dwfCallbacks, 0, FrequencyType.NONE, 0, clickable)
                    );
                } else {
                    callback.onAdFailedToLoad("Html Link is empty");
                }
            }
        }else {

            // Any other m value, such as -1 from a missing key, ends here.
            if (wfCallbacks.size() > 0 || dwfCallbacks.size() > 0) {
                callback.onAdLoaded(
                        buildBannerAd("", "", "", -1, new JSONObject(), "", "", -1, "", wfCallbacks, dwfCallbacks, 0, FrequencyType.NONE, 0, clickable)
                );
            } else {
                callback.onAdFailedToLoad("Media Type not yet supported");
            }
        }
    }

    /**
     * Native counterpart of parseBannerResponse. It builds a NativeAd whose getters return the
     * parsed values, then readies the media by m: 1 preloads the image through Fresco, 2 loads a
     * GIF through Glide, 3 delivers at once, 4 needs an html link, and 5 caches the video first.
     * Failed preloads and unknown types fall back to buildNativeAd's empty ad when a queue has
     * entries, and to onAdFailedToLoad otherwise.
     */
    private void parseNativeResponse(String adUnitId, JSONObject data, JSONObject response, Queue wfCallbacks, Queue dwfCallbacks, InlineNativeAdLoadCallback callback, JSONObject auctionConfig) throws JSONException {
        String adType = response.has("a") ? response.getString("a") : "";
        if (response.has("st")) response.getString("st");
        double price = response.has("pr") ? response.getDouble("pr") : 0.0;
        String sponsorName = response.has("sn") ? response.getString("sn") : "";
        String adName = response.has("an") ? response.getString("an") : "";
        String buttonText = response.has("bt") ? response.getString("bt") : "";
        String clickUrl = response.has("cu") ? response.getString("cu") : "";
        String contentText = response.has("ct") ? response.getString("ct") : "";
        String imageUrl = response.has("iu") ? response.getString("iu") : "";
        String iconUrl = response.has("ic") ? response.getString("ic") : "";
        String title = response.has("tt") ? response.getString("tt") : "";
        // As in the banner parser, a missing ci throws JSONException out of this method before any
        // callback runs.
        int campaignId = response.getInt("ci");
        String lottieUrl = response.has("lu") ? response.getString("lu") : "";
        String htmlLink = response.has("hu") ? response.getString("hu") : "";

        // Unlike the banner parser, a missing m defaults to 1 here, so such a response takes the
        // image-preload path.
        int mediaType = response.has("m") ? response.getInt("m") : 1;

        String videoUrl = response.has("vu") ? response.getString("vu") : "";

        int frequencyCount = response.has("fcv") ? response.getInt("fcv") : 0;
        // A name that is not a FrequencyType constant throws IllegalArgumentException, which
        // leaves this method because only JSONException is declared and nothing catches it.
        FrequencyType frequencyType = response.has("fct") ? FrequencyType.valueOf(response.getString("fct")) : null;
        int frequencyCapMinutes = response.has("sg") ? response.getInt("sg") : 0;

        boolean clickable = hasEligibleAuction(auctionConfig);
        // Parsed once for the GIF branch; an empty imageUrl gives an empty Uri, not null.
        Uri imageUri = Uri.parse(imageUrl);

        // The getters return the captured locals. Some names differ from their sources:
        // getHeadline returns sn, getAdDescription returns bt, getAdSubtitle returns ic, and both
        // getAdId and getAdUnitId return the ad unit id.
        NativeAd nativeAd = new NativeAd(context) {
            @Override
            public String getAdImageUrl() {
                return imageUrl;
            }

            @Override
            public JSONObject getPayload() {
                return data;
            }

            @Override
            public int getCappingMinutes() {
                return frequencyCapMinutes;
            }

            @Override
            public double getRevenue() {
                return price;
            }

            @Override
            public String getHeadline() {
                return sponsorName;
            }

            @Override
            public Queue getEventQueue() {
                return wfCallbacks;
            }

            @Override
            public boolean isClickable() {
                return clickable;
            }

            @Override
            public String getAdType() {
                return adType;
            }

            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public String getAdName() {
                return adName;
            }

            @Override
            public String getAdDescription() {
                return buttonText;
            }

            public String getContentText() {
                return contentText;
            }

            @Override
            public int getCampaignId() {
                return campaignId;
            }

            @Override
            public String getClickUrl() {
                return clickUrl;
            }

            @Override
            public Queue getTrackingQueue() {
                return dwfCallbacks;
            }

            @Override
            public FirebaseCrashlytics getCrashlytics() {
                return AdRequest.this.crashlytics;
            }

            @Override
            public int getFrequencyLimit() {
                return frequencyCount;
            }

            @Override
            public FrequencyType getFrequencyType() {
                return frequencyType;
            }

            @Override
            public String getAdTitle() {
                return title;
            }

            @Override
            public String getAdSubtitle() {
                return iconUrl;
            }

            @Override
            public MediaContent getMediaContent() {
                return new MediaContent() {
                    @Override
                    public Uri getUri() {
                        // Parsed before the empty check; the last path segment names the cached
                        // file, so a video URL ending in /v/clip.mp4 maps to the cache directory
                        // plus /clip.mp4.
                        Uri videoUri = Uri.parse(videoUrl);
                        // An empty video URL means no video, so getUri returns null.
                        if (videoUrl.equals("")) {
                            return null;
                        }
                        // points to the cached copy of the video
                        return Uri.parse(AdRequest.this.context.getCacheDir() + "/" + videoUri.getLastPathSegment());
                    }

                    @Override
                    public String getUrl() {
                        return imageUrl;
                    }

                    @Override
                    public int getType() {
                        return mediaType;
                    }

                    @Override
                    public String getFallbackUrl() {
                        return videoUrl;
                    }
                };
            }

            @Override
            public String getAdId() {
                return adUnitId;
            }
        };

        // Image type: NativeImageCallback decides delivery after the Fresco preload and holds the
        // queues and clickable flag for its fallback.
        if (mediaType == 1) {
            NativeImageCallback nativeImageCallback;
            imageCallback = (nativeImageCallback = new NativeImageCallback(this, callback, nativeAd, wfCallbacks, dwfCallbacks, clickable));
            imageDownloader = new DownloadImage(nativeImageCallback);
            imageDownloader.download(imageUrl);
        } else if (imageUrl != null && mediaType == 2) {
            // The GifDrawable is not kept; delivery waits only for Glide to finish loading the
            // GIF, with DiskCacheStrategy.ALL so that both source and decoded data go to the disk
            // cache.
            Glide.with(context).asGif().load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).into(new CustomTarget<GifDrawable>() {
                @Override
                public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
                    Log.d("xxGif", "downloaded");
                    callback.onAdLoaded(nativeAd);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    Log.d("xxGif", "cleared downloaded");
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    Log.d("xxGif", "not downloaded");
                    // A failed GIF still yields an ad when either queue is non-empty; both null or
                    // empty means failure.
                    if ((wfCallbacks != null && !wfCallbacks.isEmpty()) || (dwfCallbacks != null && !dwfCallbacks.isEmpty())) {
                        callback.onAdLoaded(buildNativeAd(wfCallbacks, dwfCallbacks, AdRequest.this.context, clickable));
                    } else {
                        callback.onAdFailedToLoad("failed to download gif");
                    }
                    // Runs CustomTarget's default failure handling after the load callback has
                    // been told.
                    super.onLoadFailed(errorDrawable);
                }
            });
        } else if (mediaType == 3) {
            // Lottie type is delivered without checking or preloading lottieUrl, unlike the banner
            // parser, which needs it to be non-empty.
            callback.onAdLoaded(nativeAd);
        } else if (mediaType == 4) {
            if (htmlLink != null && !htmlLink.equals("")) {
                callback.onAdLoaded(nativeAd);
            } else if ((wfCallbacks != null && !wfCallbacks.isEmpty()) || (dwfCallbacks != null && !dwfCallbacks.isEmpty())) {
                callback.onAdLoaded(buildNativeAd(wfCallbacks, dwfCallbacks, context, clickable));
            } else {
                callback.onAdFailedToLoad("Html Link is empty");
            }
        } else if (mediaType == 5) {
            // A new helper for each video; release runs after either outcome, so no helper
            // outlives its single caching call.
            VideoCacheHelper videoCacheHelper = new VideoCacheHelper(context);
            videoCacheHelper.cacheVideo(Uri.parse(videoUrl), new VideoCacheListener() {
                @Override
                public void onVideoCached(Uri uri) {
                    // The ad is delivered before release, and its getUri later builds the cache
                    // path from the video URL.
                    callback.onAdLoaded(nativeAd);
                    videoCacheHelper.release();
                }

                @Override
                public void onVideoError(Exception e) {
                    if ((wfCallbacks != null && !wfCallbacks.isEmpty()) || (dwfCallbacks != null && !dwfCallbacks.isEmpty())) {
                        callback.onAdLoaded(buildNativeAd(wfCallbacks, dwfCallbacks, AdRequest.this.context, clickable));
                    } else {
                        // The message ends with the exception's toString.
                        callback.onAdFailedToLoad("Video Native ad failed to load" + e);
                    }
                    videoCacheHelper.release();
                }
            });
        } else if ((wfCallbacks != null && !wfCallbacks.isEmpty()) || (dwfCallbacks != null && !dwfCallbacks.isEmpty())) {
            callback.onAdLoaded(buildNativeAd(wfCallbacks, dwfCallbacks, context, clickable));
        } else {
            callback.onAdFailedToLoad("wrong media type");
        }
    }

    /**
     * Reached only through loadBannerAd; BannerAdRequest gets the rejected-campaign list and
     * continues the banner request.
     */
    private void requestBannerAd(BannerAdLoadCallback callback, String adUnitId, JSONObject data){
        dbHandler.getRejectedCampaigns(
                new BannerAdRequest(this, callback, adUnitId, data)
        );

    }

    public void loadNativeAd(String adUnitId, NativeAdLoadCallback callback, JSONObject data) {
        callback.onAdRequested();
        dbHandler.getRejectedCampaigns(new NativeAdRequestCallback(this, callback, adUnitId, data));
    }

    public void loadBannerAd(String adUnitId, BannerAdLoadCallback callback, JSONObject data) {
        callback.onAdRequested();
        requestBannerAd(callback, adUnitId, data);
    }

    /**
     * Compares as ints when both strings parse, otherwise with String.compareTo. For example "10"
     * vs "9" is true numerically, while "1.10" vs "1.9" falls back to character order and is false
     * because '1' sorts before '9'. A null argument ends in NullPointerException.
     */
    private static boolean compareVersions(String latestVersion, String data) {
        int latestVersionNumber, dataNumber;
        try {
            latestVersionNumber = Integer.parseInt(latestVersion);
            dataNumber = Integer.parseInt(data);
            return latestVersionNumber > dataNumber;
        } catch (Exception e) {
            return latestVersion.compareTo(data)>0;
        }
    }

    /**
     * True only when the first version is strictly newer; equal versions give false.
     */
    static boolean isVersionNewer(String stringVersion1, String stringVersion2) {
        return compareVersions(stringVersion1, stringVersion2);
    }

    /**
     * Orders by length first, then by characters: "100" ranks above "99" because it is longer,
     * while "1.9" and "2.0" are compared character by character. The result follows compareTo's
     * sign convention, and a null argument throws.
     */
    public int compareVersionStrings(String first, String second) {
        if (first.length() > second.length()) {
            return 1;
        }
        if (first.length() == second.length()) {
            return first.compareTo(second);
        }
        return -1;
    }

    /**
     * Fetches and decodes one image through Fresco's pipeline and reports the outcome to its
     * DownloadImageCallback; the parsers create a new instance for each download.
     */
    public class DownloadImage {
        DownloadImageCallback callback;
        ImagePipeline pipeline;

        public DownloadImage(DownloadImageCallback callback) {
            this.callback = callback;
            // Fresco.getImagePipeline requires Fresco to be initialized beforehand, or
            // construction fails.
            pipeline = Fresco.getImagePipeline();
        }

        public void download(String url) {

            Uri uri = Uri.parse(url);
            // Checks only the decoded-bitmap memory cache; an image cached only on disk still goes
            // through fetchDecodedImage.
            if(pipeline.isInBitmapMemoryCache(uri)) {
                callback.onCached();
                return;
            }

            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .build();

            // fetchDecodedImage returns a data source of decoded images, which the subscriber
            // below turns into a Bitmap result.
            DataSource dataSource = pipeline.fetchDecodedImage(imageRequest, context.getApplicationContext());

            // CallerThreadExecutor runs the subscriber on whichever thread delivers the result, so
            // the DownloadImageCallback methods may be called off the main thread.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onFailureImpl(DataSource dataSource) {
                    if(dataSource!=null){
                        dataSource.close();
                    }
                    callback.onFailed();

                }
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // Only a finished source with a non-null bitmap counts as a download; an
                    // intermediate or null result is reported as onFailed.
                    if(dataSource.isFinished() && bitmap!=null) {
                        // no need to save any bitmap reference  from  here
                        dataSource.close();
                        callback.onDownloaded();
                    } else {
                        callback.onFailed();
                    }
                }

            }, CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Queues a Volley GET (method 0) with no body on the MySingleton request queue. Any exception
     * thrown by the callback's onResponse is swallowed; network errors are logged and passed to
     * onError.
     */
    public void fetchJson(String url, JsonObjectApiRequestCallback callback) {
            JsonObjectRequest request = new JsonObjectRequest(0, url, null,
            new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        callback.onResponse(response);
                    } catch (Exception e) {

                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", "onErrorResponse: " + error);
                    callback.onError(error);
                }
            })
                {

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };

        MySingleton.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Returns the id of every adArray entry, e.g. [{"id":"a"},{"id":"b"}] gives [a, b]. If adArray
     * is missing, an entry is not an object, or an entry lacks id, the whole call returns null
     * instead of a partial list; a null data throws.
     */
    public ArrayList getAdIds(JSONObject data) {
        ArrayList list = new ArrayList();

        try {
            JSONArray array = data.getJSONArray("adArray");
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i).getString("id"));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public void loadInterstitialAd(String adUnitId, JSONObject data, InterstitialAdLoadCallback interstitialAdCallback, int index) {
        interstitialAdCallback.onAdRequested();
        requestInterstitialAd(interstitialAdCallback, adUnitId, data, index);
    }

    /**
     * Saves the campaign set id and the mf type through StaticAdHelper, then removes setId from
     * data before data goes to InterstitialCampaignsCallback. Any exception, such as a non-integer
     * setId, skips the removal silently.
     */
    public void requestInterstitialAd(InterstitialAdLoadCallback callback, String adUnitId, JSONObject data, int index){
        try {
            // A missing setId is saved as -1 and a missing mf as an empty string.
            int campTaskId = data.has("setId") ? data.getInt("setId") : -1;
            String adType = data.has("mf") ? data.getString("mf") : "";
            StaticAdHelper.saveCampaignSet(campTaskId, adType, context);
            adType.equals("");
            data.remove("setId");
        }catch (Exception e){
        }
        dbHandler.getRejectedCampaigns(new InterstitialCampaignsCallback(this, callback, adUnitId, index, data));
    }

    /**
     * Placeholder interstitial with no content: every value is empty, zero or null except the two
     * queues, the crash reporter and the fixed type code "4".
     */
    public InterstitialAd buildInterstitialAd(Queue wfCallbacks, Queue dwfCallbacks, boolean clickable) {
        return new InterstitialAd() {
            @Override
            public String getClickUrl() {
                return "";
            }

            @Override
            public String getImageUrl() {
                return null;
            }

            public String getAdUnitId() {
                return "";
            }

            @Override
            public String getAdName() {
                return "";
            }

            @Override
            public Queue getEventQueue() {
                return wfCallbacks;
            }

            @Override
            public Queue getClickQueue() {
                return dwfCallbacks;
            }

            @Override
            public int getFrequencyCapId() {
                return 0;
            }

            @Override
            public int getMediaType() {
                return 0;
            }

            public int getVideoLength() {
                return 0;
            }

            @Override
            public PredictionDataNew getPredictionData() {
                return null;
            }

            @Override
            public long getSkipTime() {
                return 0;
            }

            @Override
            public ScratchCardData getScratchCardData() {
                return null;
            }

            @Override
            public int getFrequencyLimit() {
                return 0;
            }

            @Override
            public int getFrequencyMinutes() {
                return 0;
            }

            @Override
            public String getAdTypeCode() {
                return "4";
            }

            @Override
            public String getHtmlString() {
                return "";
            }

            public String getLottieUrl() {
                return "";
            }

            @Override
            public FrequencyType getFrequencyType() {
                return null;
            }

            @Override
            public JSONObject getExtraData() {
                return null;
            }

            @Override
            public FirebaseCrashlytics getCrashReporter() {
                return AdRequest.this.crashlytics;
            }

            @Override
            public Uri getVideoUrl() {
                return null;
            }

            @Override
            public String getAdTypeName() {
                return "";
            }

            @Override
            public int getTheme() {
                return 0;
            }

            @Override
            public Uri getCachedVideoUrl() {
                return null;
            }
        };
    }

    /**
     * Content-free native ad used by parseNativeResponse's fallbacks. Strings are empty, numbers
     * zero, and payload, media content and frequency type null, with type "3"; only the queues,
     * clickable and the crash reporter carry values, so callers must handle a null
     * getMediaContent.
     */
    public NativeAd buildNativeAd(Queue wfCallbacks, Queue dwfCallbacks, Context context, boolean clickable) {
        return new NativeAd(context) {
            @Override
            public String getAdType() {
                return "3";
            }

            @Override
            public String getAdUnitId() {
                return "";
            }

            @Override
            public String getAdName() {
                return "";
            }

            @Override
            public String getAdDescription() {
                return "";
            }

            public String getContentText() {
                return "";
            }

            @Override
            public int getCampaignId() {
                return 0;
            }

            @Override
            public String getClickUrl() {
                return "";
            }

            @Override
            public JSONObject getPayload() {
                return null;
            }

            @Override
            public double getRevenue() {
                return 0;
            }

            @Override
            public String getHeadline() {
                return "";
            }

            @Override
            public MediaContent getMediaContent() {
                return null;
            }

            @Override
            public Queue getTrackingQueue() {
                return dwfCallbacks;
            }

            @Override
            public Queue getEventQueue() {
                return wfCallbacks;
            }

            @Override
            public boolean isClickable() {
                return clickable;
            }

            @Override
            public String getAdTitle() {
                return "";
            }

            @Override
            public String getAdSubtitle() {
                return "";
            }

            @Override
            public int getCappingMinutes() {
                return 0;
            }

            @Override
            public FrequencyType getFrequencyType() {
                return null;
            }

            @Override
            public int getFrequencyLimit() {
                return 0;
            }

            @Override
            public FirebaseCrashlytics getCrashlytics() {
                return AdRequest.this.crashlytics;
            }

            @Override
            public String getAdImageUrl() {
                return "";
            }

            @Override
            public String getAdId() {
                return "";
            }
        };
    }

    /**
     * Wraps AppOpenAdData in an ad whose show launches AppOpenAdActivity. The content callback set
     * on this ad is handed over through AppOpenAdActivity's static field, so that field holds the
     * callback of the most recently shown ad.
     */
    private ParthAppOpenAd buildAppOpenAd(String adUnitId, AppOpenAdData appOpenAdData) {
        return new ParthAppOpenAd() {
            ParthFullScreenContentCallback fullScreenContentCallback;

            @Override
            public AppOpenAdData getAdData() {
                return appOpenAdData;
            }

            @Override
            public void setFullScreenContentCallback(ParthFullScreenContentCallback callback) {
                this.fullScreenContentCallback = callback;
            }

            @Override
            public void show(Activity activity) {

                // A null activity makes show do nothing and report nothing.
                if (activity != null) {
                    try {
                        // Assigned before startActivity so the activity can read the callback when
                        // it starts; if setFullScreenContentCallback was never called, null is
                        // stored.
                        AppOpenAdActivity.callback = getFullScreenContentCallback();
                        // The data travels as the "data" extra, which requires AppOpenAdData to be
                        // Parcelable or Serializable for putExtra to accept it.
                        activity.startActivity(new Intent(activity, AppOpenAdActivity.class).putExtra("data", appOpenAdData));

                        activity.overridePendingTransition(R.anim.app_open_enter, R.anim.app_open_exit);

                    } catch (Exception e) {
                        fullScreenContentCallback.onAdFailedToShow("Some error occured");
                    }
                }
            }

            public ParthFullScreenContentCallback getFullScreenContentCallback() {
                return fullScreenContentCallback;
            }

        };
    }

    /**
     * Every getter returns a value captured at build time. Note the mapping: getVideoUrl gives
     * imageUrl, getShowGapTime gives mediaType, getAdUnit gives adIdParameter, and isLogEnabled
     * gives clickable.
     */
    private BannerAd buildBannerAd(String clickUrl, String imageUrl, String adIdParameter, int campaignIdParameter, JSONObject extraData, String lottieUrl, String htmlUrl, int mediaType, String adType, Queue wfCallbacks, Queue dwfCallbacks, int frequencyCount, FrequencyType frequencyType, int frequencyCapMinutes, boolean clickable) {
        return new BannerAd(context) {
            @Override
            public String getClickUrl() {
                return clickUrl;
            }

            @Override
            public FirebaseCrashlytics getFirebaseCrashlytics() {
                return AdRequest.this.crashlytics;
            }

            @Override
            public String getVideoUrl() {
                return imageUrl;
            }

            @Override
            public String getAdUnit() {
                return adIdParameter;
            }

            @Override
            public int getCampaignId() {
                return campaignIdParameter;
            }

            @Override
            public JSONObject getExtraData() {
                return extraData;
            }

            @Override
            public String getLottieUrl() {
                return lottieUrl;
            }

            @Override
            public String getHtmlLink() {
                return htmlUrl;
            }

            @Override
            public int getShowGapTime() {
                return mediaType;
            }

            @Override
            public String getAdType() {
                return adType;
            }

            @Override
            public Queue getWaterfallAdUnits() {
                return wfCallbacks;
            }

            @Override
            public Queue getDummyWaterfallAdUnits() {
                return dwfCallbacks;
            }

            @Override
            public int getFrequencyMaxCount() {
                return frequencyCount;
            }

            @Override
            public FrequencyType getFrequencyType() {
                return frequencyType;
            }

            @Override
            public int getFrequencyCapMinutes() {
                return frequencyCapMinutes;
            }

            @Override
            public boolean isLogEnabled() {
                return clickable;
            }
        };
    }

    /**
     * Contextual ad with fixed type code "8"; getAdName returns the adId argument, and the brand,
     * event and request data are returned as passed in.
     */
    private ContextualAd buildContextualAd(String adUnitId, String adId, int campId, JSONObject requestParams, ContextualAdBrandData brandAdBrand, ContextualAdEventData eventDate, boolean eligiblePost, int formatId) {
        return new ContextualAd(context) {

            @Override
            public String getAdName() {
                return adId;
            }

            @Override
            public int getCampaignId() {
                return campId;
            }

            @Override
            public String getAdType() {
                return "8";
            }

            @Override
            public ContextualAdBrandData getBrandData() {
                return brandAdBrand;
            }

            @Override
            public ContextualAdEventData getEventData() {
                return eventDate;
            }

            @Override
            public FirebaseCrashlytics getCrashlytics() {
                return AdRequest.this.crashlytics;
            }

            @Override
            public JSONObject getRequestBody() {
                return requestParams;
            }

            @Override
            public int getFormatId() {
                return formatId;
            }

        };
    }

    /**
     * Sorts AdUnitData by priority, highest first: when both parse as ints, 5 comes before 2. If
     * either fails to parse, both are compared as strings in reverse, so "low" comes before
     * "high".
     */
    static class AdUnitPriorityComparator implements Comparator<AdUnitData> {

        @Override
        public int compare(AdUnitData a1, AdUnitData a2) {
            int p1,p2;
            try {
                p1 = Integer.parseInt(a1.getPriority());
                p2 = Integer.parseInt(a2.getPriority());
                return p2 - p1;
            }catch (Exception e){
                return a2.getPriority().compareTo(a1.getPriority());
            }
        }
    }
}
