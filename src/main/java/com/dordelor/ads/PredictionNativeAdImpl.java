/*
 * Holds the data of one prediction native ad in final fields set once by the constructor and
 * returns it through the PredictionNativeAd getters. Some getters read the parent of the
 * NativeAdResponseCallback instead of their own fields: the payload is the parent's request
 * parameters, the ad id is its ad unit id, and Crashlytics comes from its request. Media details
 * are wrapped in a new MediaContent on every call, and that object works out the local video path
 * from the video URL and the request's cache directory.
 */
package com.dordelor.ads;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.nativeAd.MediaContent;
import com.dordelor.ads.nativeAd.predictionNativeAd.PredictionNativeAd;

import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

class PredictionNativeAdImpl extends PredictionNativeAd {
    /**
     * Only its parent is read, for the request, the ad unit id and the request parameters.
     */
    final NativeAdResponseCallback outer;
    final boolean enabled;
    final JSONArray adArray;
    final int campaignId;
    final String title;
    final String mediaUrl;
    final String description;
    final String subtitle;
    final String imageUrl;
    final String clickUrl;
    final String adName;
    /**
     * Boxed here, but getRevenue unboxes it, so it must be non-null whenever that getter is
     * called.
     */
    final Double revenue;
    final String headline;
    final String adSource;
    final String adType;
    final String trackingKey;
    final String videoUrl;
    final int mediaType;
    final String tag;
    final int frequencyLimit;
    final FrequencyType frequencyType;
    final int cappingMinutes;

    PredictionNativeAdImpl(NativeAdResponseCallback outer, Context context, boolean enabled, JSONArray adArray, int campaignId, String title, String mediaUrl, String description, String subtitle, String imageUrl, String clickUrl, String adName, Double revenue, String headline, String adSource, String adType, String trackingKey, String videoUrl, int mediaType, String tag, int frequencyLimit, FrequencyType frequencyType, int cappingMinutes) {
        super(context);
        this.outer = outer;
        this.enabled = enabled;
        this.adArray = adArray;
        this.campaignId = campaignId;
        this.title = title;
        this.mediaUrl = mediaUrl;
        this.description = description;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.clickUrl = clickUrl;
        this.adName = adName;
        this.revenue = revenue;
        this.headline = headline;
        this.adSource = adSource;
        this.adType = adType;
        this.trackingKey = trackingKey;
        this.videoUrl = videoUrl;
        this.mediaType = mediaType;
        this.tag = tag;
        this.frequencyLimit = frequencyLimit;
        this.frequencyType = frequencyType;
        this.cappingMinutes= cappingMinutes;
    }

    @Override
    public String getAdUnitId() {
        return mediaUrl;
    }

    @Override
    public JSONObject getPayload() {
        // Returns the parent's request parameters as they are, not a copy made here.
        return  outer.parent.requestParams;
    }

    @Override
    public int getCappingMinutes() {
        return cappingMinutes;
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public String getHeadline() {
        return headline;
    }

    @Override
    public Queue getEventQueue() {
        // Both the event queue and the tracking queue are null for this ad, so callers must handle
        // null.
        return null;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public String getAdType() {
        return adType;
    }

    @Override
    public String getAdId() {
        return outer.parent.adUnitId;
    }

    @Override
    public String getAdName() {
        return adName;
    }

    @Override
    public String getAdDescription() {
        return description;
    }

    @Override
    public String getAdImageUrl() {
        return imageUrl;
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
        return null;
    }

    @Override
    public FirebaseCrashlytics getCrashlytics() {
        return outer.parent.request.crashlytics;
    }

    @Override
    public int getFrequencyLimit() {
        return frequencyLimit;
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
        return subtitle;
    }

    @Override
    public MediaContent getMediaContent() {
        // A new anonymous MediaContent is built on each call, and getUri recomputes the path every
        // time instead of storing it.
        return new MediaContent() {
            @Override
            public Uri getUri() {

                Uri videoUri = Uri.parse(videoUrl);

                Uri videoLocation = null;
                // The path rule is the same one used for app open videos: a videoUrl whose last
                // segment is clip.mp4 gives cacheDir/clip.mp4, and an empty videoUrl gives null;
                // videoUrl must not be null, since it is parsed and compared.
                if (!videoUrl.equals("")) {
                    videoLocation = Uri.parse(outer.parent.request.context.getCacheDir()+"/"+videoUri.getLastPathSegment());
                }
                return videoLocation;
            }

            @Override
            public String getUrl() {
                return mediaUrl;
            }

            @Override
            public int getType() {
                return mediaType;
            }

            @Override
            public String getFallbackUrl() {
                // Returns the remote video URL from which getUri's local path is derived.
                return videoUrl;
            }
        };
    }
}
