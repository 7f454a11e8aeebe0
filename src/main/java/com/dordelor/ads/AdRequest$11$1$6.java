package com.dordelor.ads;

import android.net.Uri;

import com.dordelor.ads.interstitial.InterstitialAd;
import com.dordelor.ads.videoAds.VideoCacheListener;

import java.util.Queue;

/**
 * Video cache listener for an interstitial. The ad is reported loaded only once its video is
 * cached.
 */
class AdRequest$11$1$6 implements VideoCacheListener {
    final AdRequest$11$1 this$2;
    final InterstitialAd val$ad;
    final Queue val$clickQueue;
    final Queue val$eventQueue;
    final boolean val$fallbackEnabled;

    AdRequest$11$1$6(AdRequest$11$1 parent, InterstitialAd ad, Queue eventQueue, Queue clickQueue, boolean fallbackEnabled) {
        this.this$2 = parent;
        this.val$ad = ad;
        this.val$eventQueue = eventQueue;
        this.val$clickQueue = clickQueue;
        this.val$fallbackEnabled = fallbackEnabled;
    }

    @Override
    public void onVideoCached(Uri uri) {
        this.this$2.this$1.val$callback.onAdLoaded(this.val$ad);
    }

    @Override
    public void onVideoError(Exception e) {
        // With no queued ads left, the exception is logged and its string form is reported.
        // Otherwise the next ad is built and delivered as loaded.
        if (this.val$eventQueue.isEmpty() && this.val$clickQueue.isEmpty()) {
            StaticAdHelper.logError(this.this$2.this$1.this$0.crashlytics, e.getMessage(), null, this.this$2.this$1.val$adUnitId);
            this.this$2.this$1.val$callback.onAdFailedToLoad("" + e);
            return;
        }
        this.this$2.this$1.val$callback.onAdLoaded(this.this$2.this$1.this$0.buildInterstitialAd(this.val$eventQueue, this.val$clickQueue, this.val$fallbackEnabled));
    }
}
