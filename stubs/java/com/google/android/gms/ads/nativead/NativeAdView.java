// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    private android.view.View headlineView, bodyView, callToActionView, iconView, advertiserView, starRatingView;
    private MediaView mediaView;

    public void setHeadlineView(android.view.View view) { headlineView = view; }

    public android.view.View getHeadlineView() { return headlineView; }

    public void setBodyView(android.view.View view) { bodyView = view; }

    public android.view.View getBodyView() { return bodyView; }

    public void setCallToActionView(android.view.View view) { callToActionView = view; }

    public android.view.View getCallToActionView() { return callToActionView; }

    public void setIconView(android.view.View view) { iconView = view; }

    public android.view.View getIconView() { return iconView; }

    public void setAdvertiserView(android.view.View view) { advertiserView = view; }

    public android.view.View getAdvertiserView() { return advertiserView; }

    public void setStarRatingView(android.view.View view) { starRatingView = view; }

    public android.view.View getStarRatingView() { return starRatingView; }

    public void setMediaView(MediaView view) { mediaView = view; }

    public MediaView getMediaView() { return mediaView; }

    private android.view.View storeView, priceView, imageView;

    public void setStoreView(android.view.View view) { storeView = view; }

    public android.view.View getStoreView() { return storeView; }

    public void setPriceView(android.view.View view) { priceView = view; }

    public android.view.View getPriceView() { return priceView; }

    public void setImageView(android.view.View view) { imageView = view; }

    public android.view.View getImageView() { return imageView; }

    public void destroy() { nativeAd = null; }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
