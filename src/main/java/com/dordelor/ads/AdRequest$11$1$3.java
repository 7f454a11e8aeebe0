package com.dordelor.ads;

import com.dordelor.ads.interstitial.InterstitialAd;

import java.util.Queue;

/**
 * Image download callback for an interstitial. A cached image and a freshly downloaded one both
 * count as loaded.
 */
class AdRequest$11$1$3 extends AdRequest.DownloadImageCallback {
    final AdRequest$11$1 this$2;
    final InterstitialAd val$ad;
    final Queue val$clickQueue;
    final Queue val$eventQueue;
    final boolean val$fallbackEnabled;

    AdRequest$11$1$3(AdRequest$11$1 parent, InterstitialAd ad, Queue eventQueue, Queue clickQueue, boolean fallbackEnabled) {
        // DownloadImageCallback is an inner class of AdRequest, so its constructor needs the
        // enclosing AdRequest instance.
        parent.this$1.this$0.super();
        this.this$2 = parent;
        this.val$ad = ad;
        this.val$eventQueue = eventQueue;
        this.val$clickQueue = clickQueue;
        this.val$fallbackEnabled = fallbackEnabled;
    }

    @Override
    public void onCached() {
        this.this$2.this$1.val$callback.onAdLoaded(this.val$ad);
    }

    @Override
    public void onDownloaded() {
        this.this$2.this$1.val$callback.onAdLoaded(this.val$ad);
    }

    @Override
    public void onFailed() {
        // With nothing left in either queue, the error is logged and reported. Otherwise the next
        // ad is built and passed to onAdLoaded.
        if (this.val$eventQueue.isEmpty() && this.val$clickQueue.isEmpty()) {
            StaticAdHelper.logError(this.this$2.this$1.this$0.crashlytics, "failed to download image", null, this.this$2.this$1.val$adUnitId);
            this.this$2.this$1.val$callback.onAdFailedToLoad("failed to download image");
            return;
        }
        this.this$2.this$1.val$callback.onAdLoaded(this.this$2.this$1.this$0.buildInterstitialAd(this.val$eventQueue, this.val$clickQueue, this.val$fallbackEnabled));
    }
}
