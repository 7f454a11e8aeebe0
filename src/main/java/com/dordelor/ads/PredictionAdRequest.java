/*
 * Loads a prediction native ad for one ad unit once rejected campaigns are known. It copies the
 * caller's parameters, adds the ad unit, rejected campaigns and device identifiers, and posts them
 * to a randomly chosen server path. Only the first element of the response is used, and its short
 * keys are mapped onto a PredictionNativeAd. The ad is reported loaded only after its media is
 * ready: by image download for type 1, by a Glide GIF load for type 2, or by video caching for
 * type 5. Any other type and any parse error report failure, and there is no fallback to other ad
 * units.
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
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.nativeAd.predictionNativeAd.PredictionAdLoadCallback;
import com.dordelor.ads.nativeAd.predictionNativeAd.PredictionNativeAd;
import com.dordelor.ads.utils.DBHandler;
import com.dordelor.ads.videoAds.VideoCacheHelper;
import com.dordelor.ads.videoAds.VideoCacheListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are assigned after construction and must all be set before onCampaignsReceived runs,
 * since the method and its callbacks dereference them.
 */
class PredictionAdRequest implements DBHandler.RejectedCampaignsCallback {
    AdRequest request;
    JSONObject requestParams;
    PredictionAdLoadCallback loadCallback;
    String adUnitId;

    @Override
    public void onCampaignsReceived(JSONArray campaigns) {
        // Copy params
        JSONObject finalParams;
        try{
            // Reparsing the serialized parameters gives an independent copy, so the keys added
            // below leave requestParams unchanged; null or unparsable parameters start from an
            // empty object.
            String param_duplicate = "" + requestParams;
            finalParams = new JSONObject(param_duplicate);
        }catch(Exception e){
            finalParams = new JSONObject();
        }

        // Set ad unit data
        JSONArray pArr = new JSONArray();
        try {
            JSONObject pObj = new JSONObject();
            pObj.put("id", adUnitId);
            pArr.put(pObj);
        }catch (Exception e){}
        try {
            // A JSONException here is swallowed, and the request goes out with the keys set so
            // far.
            finalParams.put("adArray", pArr);
            finalParams.put("rejCamp", campaigns);
            finalParams.put("deviceId", StaticAdHelper.getDeviceId(request.context));
            finalParams.put("advertId", StaticAdHelper.advertisingId);
        } catch (JSONException e) {
        }

        Log.e("xxPredictionxx", finalParams.toString());

        LoadAdApiRequest apiRequest = new LoadAdApiRequest();
        // Pick one of the server paths at random
        String server = "https://ads.example/amAds/ad/" + request.serverHosts[(int) (Math.random() * request.serverHosts.length)];
        // The host index is (int)(Math.random() * length), which lies from 0 to length-1, so
        // serverHosts must not be empty; with two hosts, a draw of 0.4 gives 0.8 and index 0.
        apiRequest.loadArrayAds(request.context, server + "/client/getAdForAdUnit", finalParams, adUnitId, new JsonArrayApiRequestCallback() {
            @Override
            public void onError(VolleyError error) {
                // Network errors are logged and reported as failure before any media is fetched.
                StaticAdHelper.logError( request.crashlytics, "Volley error:- " + error.getMessage(), null, adUnitId);
                loadCallback.onAdFailedToLoad("Failed to load : Acme Predicition " + error);
            }

            @Override
            public void onResponse(JSONArray array) {
                Log.e("xxPredictionResponsexx", array.toString());
                // This check sits before the try block, so an empty array reports no fill without
                // logging.
                if(array.length() == 0){
                    loadCallback.onAdFailedToLoad("Prediction No Fill : Acme");
                    return;
                }
                try {
                    // Entries after the first are ignored.
                    JSONObject final_obj = array.getJSONObject(0);
                    String previewUrl = final_obj.has("a") ? final_obj.getString("a") : "";
                    String status = final_obj.has("st") ? final_obj.getString("st") : "";
                    Double price = final_obj.has("pr") ? final_obj.getDouble("pr") : 0.0;
                    String sellerName = final_obj.has("sn") ? final_obj.getString("sn") : "";
                    String advertiserName = final_obj.has("an") ? final_obj.getString("an") : "";
                    String landingUrl = final_obj.has("cu") ? final_obj.getString("cu") : "";
                    String contentType = final_obj.has("ct") ? final_obj.getString("ct") : "";
                    String imageUrl = final_obj.has("iu") ? final_obj.getString("iu") : "";
                    String logoUrl = final_obj.has("ic") ? final_obj.getString("ic") : "";
                    String promoName = final_obj.has("tt") ? final_obj.getString("tt") : "";
                    // The campaign id is the only required key: without ci, getInt throws and the
                    // catch below reports failure. Media type defaults to 1, an image, when m is
                    // absent.
                    int campaignId = final_obj.getInt("ci");
                    String gifUrl = final_obj.has("lu") ? final_obj.getString("lu") : "";
                    String htmlUrl = final_obj.has("hu") ? final_obj.getString("hu") : "";
                    int mediaType = final_obj.has("m") ? final_obj.getInt("m") : 1;
                    String videoUrl = final_obj.has("vu") ? final_obj.getString("vu") : "";
                    int frequencyCount = final_obj.has("fcv") ? final_obj.getInt("fcv") : 0;
                    FrequencyType frequencyType = final_obj.has("fct") ? FrequencyType.valueOf(final_obj.getString("fct")) : null;
                    int userSegment = final_obj.has("sg") ? final_obj.getInt("sg") : 0;
                    // The disclaimer is shown unless "dt" is present and not 1
                    String legalText = (final_obj.has("dt") ? final_obj.getInt("dt") : 1) == 1 ? "This game involves an element of financial risk &amp; may be addictive. Please play at your own risk. | 18+" : "";
                    // Opt-out is true only when oi exists and is true; a missing od leaves
                    // description null.
                    boolean isOptOut = final_obj.has("oi") && final_obj.getBoolean("oi");
                    JSONArray description = final_obj.has("od") ? final_obj.getJSONArray("od") : null;

                    // Parsed up front but read only by the GIF branch.
                    Uri parsedImageUrl = Uri.parse(imageUrl);

                    PredictionNativeAd adData = new PredictionNativeAd(request.context, isOptOut, description, campaignId, promoName, imageUrl, legalText, logoUrl, contentType, landingUrl, advertiserName, price, sellerName, "", previewUrl, htmlUrl, videoUrl, mediaType, gifUrl, frequencyCount, frequencyType, userSegment) {
                    };

                    // Type 1 uses AdRequest's image downloader, and the callback and downloader
                    // stored on the shared request replace any from an earlier load. A cached
                    // image and a freshly downloaded one both deliver the same ad.
                    if(mediaType == 1) {
                        request.imageCallback = request.new DownloadImageCallback() {
                            @Override
                            public void onCached() {
                                loadCallback.onAdLoaded(adData);
                            }

                            @Override
                            public void onDownloaded() {
                                loadCallback.onAdLoaded(adData);
                            }

                            // A failed download ends the load with a failure, because there are no
                            // other units to try.
                            @Override
                            public void onFailed() {
                                StaticAdHelper.logError(request.crashlytics, "Image Download Failed", null, adUnitId);
                                loadCallback.onAdFailedToLoad("Failed to download image : Acme Predicitons");
                            }
                        };
                        request.imageDownloader = request.new DownloadImage(request.imageCallback);
                        request.imageDownloader.download(imageUrl);
                    }else if(imageUrl != null && mediaType == 2){
                        // Glide loads the image URL as a GifDrawable into a CustomTarget. The
                        // drawable is not kept, so success only signals that the GIF could be
                        // loaded before the ad is delivered; onLoadCleared only logs.
                        Glide.with(request.context)
                                .asGif()
                                .load(parsedImageUrl)
                                .diskCacheStrategy(DiskCacheStrategy.a)
                                .into(new CustomTarget<GifDrawable>() {
                                    @Override
                                    public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
                                        Log.d("xxGif", "downloaded");
                                        loadCallback.onAdLoaded(adData);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                        Log.d("xxGif", "cleared downloaded");
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        Log.d("xxGif", "not downloaded");
                                        StaticAdHelper.logError(request.crashlytics, "failed to download gif", null, adUnitId);
                                        loadCallback.onAdFailedToLoad("failed to download gif");
                                        super.onLoadFailed(errorDrawable);
                                    }
                                });
                    }else if (mediaType == 5) {
                        // Type 5 caches the video URL through VideoCacheHelper. The helper is
                        // released after either the cached callback or the error callback, so it
                        // is not reused.
                        VideoCacheHelper helper = new VideoCacheHelper(request.context);
                        helper.cacheVideo(Uri.parse(videoUrl), new VideoCacheListener() {
                            @Override
                            public void onVideoCached(Uri cachedUri) {
                                loadCallback.onAdLoaded(adData);
                                helper.release();
                            }

                            @Override
                            public void onVideoError(Exception e) {
                                StaticAdHelper.logError(request.crashlytics, "failed to cache video", null, adUnitId);
                                loadCallback.onAdFailedToLoad("failed to cache video : Acme Predicitons " + e);
                                helper.release();
                            }
                        });
                    }else{
                        // Any other media type, including 3 and 4, is reported as a wrong media
                        // type.
                        StaticAdHelper.logError(request.crashlytics, "wrong media type", null, adUnitId);
                        loadCallback.onAdFailedToLoad("wrong media type");
                    }
                }catch(Exception e){
                    // Parse errors end here with a failure, such as a missing ci, a value of the
                    // wrong type, or an fct that names no FrequencyType constant.
                    StaticAdHelper.logError(request.crashlytics, e.getMessage(), null, adUnitId);
                    loadCallback.onAdFailedToLoad("Something went wrong : Acme Predicition " + e);
                }
            }
        });
    }
}
