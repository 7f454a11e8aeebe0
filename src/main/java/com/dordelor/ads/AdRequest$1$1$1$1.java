/*
 * Supplies the media details of one native ad by reading that ad's fields on every call, including
 * a cache-directory path for its video.
 */
package com.dordelor.ads;

import android.net.Uri;

import com.dordelor.ads.nativeAd.MediaContent;

class AdRequest$1$1$1$1 extends MediaContent {
    final AdRequest$1$1$1 nativeAd;


    AdRequest$1$1$1$1(final AdRequest$1$1$1 nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public Uri getUri() {
        Uri videoUri = Uri.parse(this.nativeAd.videoUrl);
        if (this.nativeAd.videoUrl.equals("")) {
            return null;
        }
        // Only the last path segment is kept. A video URL ending in /v/clip.mp4 maps to the cache
        // directory plus /clip.mp4.
        return Uri.parse(this.nativeAd.outer.adRequest.context.getCacheDir() + "/" + videoUri.getLastPathSegment());
    }

    @Override
    public String getUrl() {
        return this.nativeAd.adUnitId;
    }

    @Override
    public int getType() {
        return this.nativeAd.mediaType;
    }

    @Override
    public String getFallbackUrl() {
        return this.nativeAd.videoUrl;
    }
}
