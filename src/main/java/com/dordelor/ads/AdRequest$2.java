/*
 * Turns a JSON array response into a native ad, then loads its media before reporting success.
 * Only the first element is read: its short keys fill local values with defaults, and an anonymous
 * PredictionNativeAd captures them and returns them from its getters. The media type then picks
 * the path: type 1 downloads the image through AdRequest's DownloadImage with AdRequest$2$2 as
 * callback, type 2 loads a GIF with Glide, type 5 caches a video, and any other type fails. The
 * callback field must be set before a response arrives, since success and failure are both
 * reported through it.
 */
package com.dordelor.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.nativeAd.MediaContent;
import com.dordelor.ads.nativeAd.predictionNativeAd.PredictionAdLoadCallback;
import com.dordelor.ads.nativeAd.predictionNativeAd.PredictionNativeAd;
import com.dordelor.ads.videoAds.VideoCacheHelper;
import com.dordelor.ads.videoAds.VideoCacheListener;

import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

class AdRequest$2 extends JsonArrayApiRequestCallback {

    /**
     * Gets onAdLoaded with the built ad, or onAdFailedToLoad with a reason string.
     */
    PredictionAdLoadCallback callback;
    /**
     * Returned as-is by the ad's getRawJson; nothing here fills it from the response.
     */
    JSONObject rawJson;
    /**
     * Supplies the context and crashlytics instance, and holds the downloadCallback and downloader
     * fields that image ads write to.
     */
    AdRequest adRequest;
    String adUnitId;

    @Override
    public void onError(VolleyError error) {
        Log.d("xxOnError", ""+ error);
        StaticAdHelper.logError(adRequest.crashlytics, "Volley error:- " + error.getMessage(), null, adUnitId);
        this.callback.onAdFailedToLoad("Failed to load : Nimbus Predicition "+ error);
    }

    @Override
    public void onResponse(JSONArray response) {
        Log.e("xxPredictionResponsexx", response.toString());

        // An empty array is reported as no fill, without logging an error.
        if(response.length() == 0) {
            this.callback.onAdFailedToLoad("Prediction No Fill : Nimbus");
            return;
        }

        try { // the promoted ad data here
            // Only the first element is used; any further entries are ignored.
            JSONObject promotedAd = response.getJSONObject(0);

            // Optional keys fall back to an empty string, zero or one when absent, so a sparse
            // object can still yield an ad.
            String appTitle = "";
            if(promotedAd.has("a")) {
                appTitle = promotedAd.getString("a");
            }
            if(promotedAd.has("st")) {
                promotedAd.getString("st");
            }
            double promotedRevenue = 0;
            if(promotedAd.has("pr")) promotedRevenue = promotedAd.getDouble("pr");

            String adKey = "";
            if(promotedAd.has("sn")) {
                adKey = promotedAd.getString("sn");
            }
            String appDescription = "";
            if(promotedAd.has("an")) {
                appDescription = promotedAd.getString("an");
            }
            String appurl = "";
            if(promotedAd.has("cu")) {
                appurl = promotedAd.getString("cu");
            }

            String action = "";
            if(promotedAd.has("ct")) {
                action = promotedAd.getString("ct");
            }

            String adImageUrl = "";
            if(promotedAd.has("iu")) {
                adImageUrl = promotedAd.getString("iu");
            }
            String adIconUrl = "";
            if(promotedAd.has("ic")) {
                adIconUrl = promotedAd.getString("ic");
            }

            String adTitle = "";
            if(promotedAd.has("tt")) {
                adTitle = promotedAd.getString("tt");
            }


            // The campaign id has no default: getInt throws when the key is missing or not
            // numeric, which lands in the catch below and fails the load.
            final int campaignId = promotedAd.getInt("ci");

            String lu = "";
            if(promotedAd.has("lu")) lu = promotedAd.getString("lu");

            String hu = "";
            if(promotedAd.has("hu")) hu = promotedAd.getString("hu");

            // Media type defaults to 1, so an object without this key is handled as an image ad.
            int m = 1;
            if(promotedAd.has("m")) m = promotedAd.getInt("m");

            String videoUrl = "";
            if(promotedAd.has("vu")) videoUrl = promotedAd.getString("vu");


            final int frequencyCount;
            if(promotedAd.has("fcv")) {
                frequencyCount = promotedAd.getInt("fcv");
            } else {
                frequencyCount = 0;
            }

            FrequencyType frequencyType = null;
            if(promotedAd.has("fct")) {
                // valueOf throws IllegalArgumentException for a name that matches no FrequencyType
                // constant, which fails the whole load through the catch; when the key is absent
                // the type stays null.
                frequencyType = FrequencyType.valueOf(promotedAd.getString("fct"));
            }

            final int showGap;
            if(promotedAd.has("sg")) {
                showGap = promotedAd.getInt("sg");
            } else {
                showGap = 0;
            }

            // dt defaults to 1, so the disclaimer is attached unless the response sets dt to
            // another value, in which case it stays empty.
            int dt = 1;
            if(promotedAd.has("dt")) dt = promotedAd.getInt("dt");
            String disclaimer = "";
            if(dt == 1) {
                // The text holds the HTML entity "&amp;", not a bare ampersand.
                disclaimer = "This game involves an element of financial risk &amp; may be addictive. Please play at your own risk. | 18+";
            }

            // Only the GIF path below uses this parsed Uri.
            Uri promotedAdImage = Uri.parse(adImageUrl);

            // These copies are never reassigned, so the anonymous classes below can capture them;
            // the originals are reassigned inside the if blocks and could not be captured.
            String finalAppUrl = appurl;
            double finalPromotedRevenue = promotedRevenue;
            String finalAppTitle = appTitle;
            String finalVideoUrl = videoUrl;
            int finalMediaType = m;
            String finalAdKey = adKey;
            String finalAppDescription = appDescription;
            String finalDisclaimer = disclaimer;
            String finalAction = action;
            FrequencyType finalFrequencyType = frequencyType;
            String finalAdTitle = adTitle;
            String finalAdIconUrl = adIconUrl;
            String finalAdImageUrl = adImageUrl;

            // Most getters return values fixed at parse time; rawJson, adUnitId and crashlytics
            // are read from this callback and its AdRequest on each call instead.
            PredictionNativeAd nativeAd = new PredictionNativeAd(adRequest.context) {
                @Override
                public String getAdKey() {
                    return finalAdKey;
                }

                @Override
                public Queue getDummyAdUnitQueue() {
                    return null;
                }

                @Override
                public String getAppName() {
                    return finalAppTitle;
                }

                @Override
                public String getAdUnitId() {
                    return AdRequest$2.this.adUnitId;
                }

                @Override
                public String getDescription() {
                    return finalAppDescription;
                }

                @Override
                public String getDisclaimer() {
                    return finalDisclaimer;
                }

                @Override
                public String getAction() {
                    return finalAction;
                }

                @Override
                public int getCampaignId() {
                    return campaignId;
                }

                @Override
                public String getAppUrl() {
                    return finalAppUrl;
                }

                @Override
                public Queue getAdUnitQueue() {
                    return null;
                }

                @Override
                public FirebaseCrashlytics getCrashlytics() {
                    return adRequest.crashlytics;
                }

                @Override
                public int getFrequencyCount() {
                    return frequencyCount;
                }

                @Override
                public FrequencyType getFrequencyType() {
                    return finalFrequencyType;
                }

                @Override
                public String getTitle() {
                    return finalAdTitle;
                }

                @Override
                public String getIconUrl() {
                    return finalAdIconUrl;
                }

                @Override
                public MediaContent getMediaContent() {
                    // A new MediaContent object is created on every call, backed by the same
                    // captured values.
                    return new MediaContent() {
                        @Override
                        public Uri getCachedVideoUri() {
                            Uri videoSourceUri = Uri.parse(finalVideoUrl);
                            // Builds a path in the app cache directory from the last path segment
                            // of the video URL; for example, a URL ending in /clips/promo.mp4
                            // gives <cacheDir>/promo.mp4. An empty video URL gives null, and the
                            // file's existence is not checked.
                            return finalVideoUrl.equals("") ? null : Uri.parse(adRequest.context.getCacheDir() + "/" + videoSourceUri.getLastPathSegment());
                        }

                        @Override
                        public String getImageUrl() {
                            return finalAdImageUrl;
                        }

                        @Override
                        public int getMediaType() {
                            return finalMediaType;
                        }

                        @Override
                        public String getVideoUrl() {
                            return finalVideoUrl;
                        }
                    };
                }

                @Override
                public String getImageUrl() {
                    return finalAdImageUrl;
                }

                @Override
                public JSONObject getRawJson() {
                    return rawJson;
                }

                @Override
                public int getShowGap() {
                    return showGap;
                }

                @Override
                public double getRevenue() {
                    return finalPromotedRevenue;
                }
            };

            if(m == 1 /*image ad*/) {
                // The callback and downloader are stored on the shared AdRequest, so a later image
                // ad on the same AdRequest replaces them.
                adRequest.downloadCallback = new AdRequest$2$2(this, nativeAd);

                adRequest.downloader = adRequest.new DownloadImage(adRequest.downloadCallback);
                // The result arrives asynchronously on AdRequest$2$2, which reports loaded for a
                // cached or downloaded image and failed otherwise.
                adRequest.downloader.download(adImageUrl);
            } else if(adImageUrl != null && m == 2 /*gif ad*/) {
                // The drawable passed to onResourceReady is not stored; reaching that method is
                // what marks the ad as loaded.
                Glide.with(adRequest.context)
                        .m()
                        .load(promotedAdImage).
                        diskCacheStrategy(DiskCacheStrategy.a).
                        into(new CustomTarget<GifDrawable>() {
                            @Override
                            public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
                                Log.d("xxGif","downloaded");
                                callback.onAdLoaded(nativeAd);
                            }

                            @Override
                            public void j(Drawable placeholder) {
                                Log.d("xxGif","cleared downloaded");
                            }

                            @Override
                            public void f(Drawable errorDrawable) {
                                // Logs and reports the failure first, then delegates to the
                                // superclass implementation.
                                Log.d("xxGif","not downloaded");
                                StaticAdHelper.logError(adRequest.crashlytics, "failed to download gif", null, adUnitId);
                                callback.onAdFailedToLoad("failed to download gif");
                                super.f(errorDrawable);
                            }
                        });

            } else if (m == 5/*video ad*/) {

                // A new helper is made for each request and released in both listener branches,
                // after the outcome has been reported.
                VideoCacheHelper cacheHelper = new VideoCacheHelper(adRequest.context);
                cacheHelper.cacheVideo(Uri.parse(videoUrl), new VideoCacheListener() {
                    @Override
                    public void onVideoCached(Uri uri) {
                        callback.onAdLoaded(nativeAd);
                        cacheHelper.release();
                    }

                    @Override
                    public void onVideoError(Exception error) {
                        StaticAdHelper.logError(adRequest.crashlytics, "failed to cache video", null, adUnitId);
                        callback.onAdFailedToLoad("failed to cache video");
                        cacheHelper.release();
                    }
                });
            } else {
                // Any media type other than 1, 2 or 5 is logged and rejected.
                StaticAdHelper.logError(adRequest.crashlytics, "wrong media type", null, adUnitId);
                this.callback.onAdFailedToLoad("wrong media type");
            }

        } catch (Exception exception) {
            // Parse or setup exceptions, such as a missing campaign id or an unknown frequency
            // type name, are logged and turned into a load failure. Exceptions thrown later inside
            // the asynchronous callbacks are not caught here.
            StaticAdHelper.logError(adRequest.crashlytics, exception.getMessage(), null, adUnitId);
            Log.d("xxExce", exception + " .. ");
            this.callback.onAdFailedToLoad("Something went wrong : Nimbus Predicition "+ exception);
            exception.printStackTrace();
        }
    }
}
