/*
 * Handles the image download for one native ad. A cached or freshly downloaded image reports the
 * ad as loaded. A failure tries a replacement ad from the ad queue, then from the dummy queue, and
 * reports failure only when both are empty.
 */
package com.dordelor.ads;

import com.dordelor.ads.nativeAd.NativeAd;

import java.util.Queue;

class AdRequest$1$1$2 extends AdRequest.DownloadImageCallback {
    final AdRequest$1$1 this$1;
    final NativeAd val$nativeAd;
    final Queue val$adQueue;
    final Queue val$dummyQueue;
    final boolean val$eligible;


    AdRequest$1$1$2(final AdRequest$1$1 this$1, final NativeAd val$nativeAd, final Queue val$adQueue, final Queue val$dummyQueue, final boolean val$eligible) {
        // DownloadImageCallback is an inner class of AdRequest, so its constructor needs an
        // enclosing AdRequest instance, taken here from the outer callback chain.
        this$1.this$0.adRequest.super();

        this.this$1 = this$1;
        this.val$nativeAd = val$nativeAd;
        this.val$adQueue = val$adQueue;
        this.val$dummyQueue = val$dummyQueue;
        this.val$eligible = val$eligible;
    }

    @Override
    public void onCached() {
        this.this$1.this$0.adLoadCallback.onAdLoaded(this.val$nativeAd);
    }

    @Override
    public void onDownloaded() {
        this.this$1.this$0.adLoadCallback.onAdLoaded(this.val$nativeAd);
    }

    @Override
    public void onFailed() {
        if (this.val$adQueue != null && !this.val$adQueue.isEmpty()) {
            // The replacement is built from both queues and reported at once; this callback starts
            // no image download for it.
            this.this$1.this$0.adLoadCallback.onAdLoaded(this.this$1.this$0.adRequest.buildNativeAd(this.val$adQueue, this.val$dummyQueue, this.this$1.this$0.adRequest.context, this.val$eligible));
            return;
        }
        if (this.val$dummyQueue != null && !this.val$dummyQueue.isEmpty()) {
            this.this$1.this$0.adLoadCallback.onAdLoaded(this.this$1.this$0.adRequest.buildNativeAd(this.val$adQueue, this.val$dummyQueue, this.this$1.this$0.adRequest.context, this.val$eligible));
            return;
        }
        final AdRequest$1 this$0 = this.this$1.this$0;
        // Both queues are null or empty at this point, so the error is logged with the callback's
        // ad unit ID before the failure is reported.
        StaticAdHelper.logError(this$0.adRequest.crashlytics, "Image Download Failed", null, this$0.adUnitId);
        this.this$1.this$0.adLoadCallback.onAdFailedToLoad("Image Download Failed");
    }
}
