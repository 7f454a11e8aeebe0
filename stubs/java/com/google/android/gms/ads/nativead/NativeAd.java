// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.ResponseInfo;

public abstract class NativeAd {
    public abstract ResponseInfo getResponseInfo();

    public String getHeadline() { return null; }

    public String getBody() { return null; }

    public String getCallToAction() { return null; }

    public Image getIcon() { return null; }

    public java.util.List<Image> getImages() { return java.util.Collections.emptyList(); }

    public com.google.android.gms.ads.MediaContent getMediaContent() { return null; }

    public Double getStarRating() { return null; }

    public String getStore() { return null; }

    public String getAdvertiser() { return null; }

    public String getPrice() { return null; }

    public void setOnPaidEventListener(com.google.android.gms.ads.OnPaidEventListener listener) {}

    public com.google.android.gms.ads.OnPaidEventListener getOnPaidEventListener() { return null; }

    public void destroy() {}

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }
}
