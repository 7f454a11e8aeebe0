/*
 * Reports how the image download for a native ad ended to the request's callback. A cached or
 * newly downloaded image counts as a successful load of the prepared ad. On failure, the fallback
 * described on onFailed is used when a queue has entries.
 */
package com.dordelor.ads;

import com.dordelor.ads.nativeAd.NativeAd;

import java.util.Queue;

class AdRequest$1$2 extends AdRequest.DownloadImageCallback {
    final NativeAdRequestCallback outer;
    final NativeAd nativeAd;
    final Queue clickQueue;
    final Queue impressionQueue;
    final boolean flag;

    AdRequest$1$2(NativeAdRequestCallback outer, NativeAd nativeAd, Queue clickQueue, Queue impressionQueue, boolean flag) {
        // DownloadImageCallback is an inner class of AdRequest, so its constructor must be given
        // the enclosing AdRequest instance, taken here from outer.adRequest.
        outer.adRequest.super();
        this.outer = outer;
        this.nativeAd = nativeAd;
        this.clickQueue = clickQueue;
        this.impressionQueue = impressionQueue;
        this.flag = flag;
    }

    @Override
    public void onCached() {
        this.outer.callback.onAdLoaded(this.nativeAd);
    }

    @Override
    public void onDownloaded() {
        this.outer.callback.onAdLoaded(this.nativeAd);
    }

    // With queued ads left, hand them over in an empty native ad instead of failing.
    @Override
    public void onFailed() {
        if (this.clickQueue != null && !this.clickQueue.isEmpty() || this.impressionQueue != null && !this.impressionQueue.isEmpty()) {
            this.outer.callback.onAdLoaded(this.outer.adRequest.buildNativeAd(this.clickQueue, this.impressionQueue, this.outer.adRequest.context, this.flag));
        } else {
            // A null queue counts as empty, so this branch runs when both queues are null or
            // empty.
            StaticAdHelper.logError(this.outer.adRequest.crashlytics, "Image Download Failed", null, this.outer.adUnitId);
            this.outer.callback.onAdFailedToLoad("Image Download Failed");
        }
    }
}
