// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;

/** Holds the assets of a native ad that an adapter hands to the host SDK. */
public class NativeAdMapper {
    private String headline;
    private String body;
    private String callToAction;
    private Double starRating;
    private String advertiser;
    private String store;
    private NativeAd.Image icon;
    private List<NativeAd.Image> images;
    private View mediaView;
    private boolean hasVideoContent;
    private boolean overrideClickHandling;
    private boolean overrideImpressionRecording;

    public void setHeadline(String headline) { this.headline = headline; }
    public String getHeadline() { return headline; }
    public void setBody(String body) { this.body = body; }
    public String getBody() { return body; }
    public void setCallToAction(String callToAction) { this.callToAction = callToAction; }
    public String getCallToAction() { return callToAction; }
    public void setStarRating(Double starRating) { this.starRating = starRating; }
    public Double getStarRating() { return starRating; }
    public void setAdvertiser(String advertiser) { this.advertiser = advertiser; }
    public String getAdvertiser() { return advertiser; }
    public void setStore(String store) { this.store = store; }
    public String getStore() { return store; }
    public void setIcon(NativeAd.Image icon) { this.icon = icon; }
    public NativeAd.Image getIcon() { return icon; }
    public void setImages(List<NativeAd.Image> images) { this.images = images; }
    public List<NativeAd.Image> getImages() { return images; }
    public void setMediaView(View mediaView) { this.mediaView = mediaView; }
    public View getMediaView() { return mediaView; }
    public void setHasVideoContent(boolean hasVideoContent) { this.hasVideoContent = hasVideoContent; }
    public boolean hasVideoContent() { return hasVideoContent; }
    public void setOverrideClickHandling(boolean overrideClickHandling) { this.overrideClickHandling = overrideClickHandling; }
    public boolean getOverrideClickHandling() { return overrideClickHandling; }
    public void setOverrideImpressionRecording(boolean overrideImpressionRecording) { this.overrideImpressionRecording = overrideImpressionRecording; }
    public boolean getOverrideImpressionRecording() { return overrideImpressionRecording; }
}
