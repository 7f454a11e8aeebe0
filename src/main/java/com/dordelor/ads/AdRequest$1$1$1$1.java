package com.dordelor.ads;

import android.net.Uri;

import com.dordelor.ads.nativeAd.MediaContent;

class AdRequest$1$1$1$1 extends MediaContent {
    final AdRequest$1$1$1 this$2;


    AdRequest$1$1$1$1(final AdRequest$1$1$1 this$2) {
        this.this$2 = this$2;
    }

    /**
     * Returns null when no video URL was given. Otherwise it points at the cache-directory file
     * named by the URL's last path segment, so a URL ending in clip.mp4 maps to
     * <cacheDir>/clip.mp4.
     */
    @Override
    public Uri getUri() {
        Uri videoUri = Uri.parse(this.this$2.val$videoUrl);
        if (this.this$2.val$videoUrl.equals("")) {
            return null;
        }
        return Uri.parse(this.this$2.this$1.adRequest.context.getCacheDir() + "/" + videoUri.getLastPathSegment());
    }

    @Override
    public String getUrl() {
        return this.this$2.val$adUnitId;
    }

    @Override
    public int getType() {
        return this.this$2.val$mediaType;
    }

    @Override
    public String getFallbackUrl() {
        return this.this$2.val$videoUrl;
    }
}
