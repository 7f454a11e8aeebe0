/*
 * Reports an interstitial's image download to the request's callback. A cached or freshly
 * downloaded image both deliver the prepared ad. A failure delivers an ad built from the queues,
 * or an error if both queues are empty.
 */
package com.dordelor.ads;

import com.dordelor.ads.interstitial.InterstitialAd;

import java.util.Queue;

class AdRequest$5$3 extends AdRequest.DownloadImageCallback {
    final AdRequest$5 this$1;
    final Queue val$fallbackQueue;
    final InterstitialAd val$interstitialAd;
    final Queue val$rsQueue;
    final boolean val$rsVar;

    @Override
    public void onCached()
    {
        this$1.val$callback.onAdLoaded(val$interstitialAd);
    }

    @Override
    public void onDownloaded()
    {
        this$1.val$callback.onAdLoaded(val$interstitialAd);
    }

    @Override
    public void onFailed()
    {
        if (val$fallbackQueue.isEmpty() && val$rsQueue.isEmpty())
        {
            StaticAdHelper.logError(this$1.this$0.crashlytics, "failed to download image", null, this$1.val$adName);
            this$1.val$callback.onAdFailedToLoad("failed to download image");
        } else
        {
            this$1.val$callback.onAdLoaded(this$1.this$0.createInterstitialAd(val$fallbackQueue, val$rsQueue, val$rsVar));
        }
    }

    AdRequest$5$3(AdRequest$5 outer, InterstitialAd interstitialAd, Queue fallbackQueue, Queue rsQueue, boolean rsVar)
    {
        // DownloadImageCallback is an inner class of AdRequest, so its superclass constructor
        // needs an enclosing instance, which outer.this$0 supplies.
        outer.this$0.super();
        this$1 = outer;
        val$interstitialAd = interstitialAd;
        val$fallbackQueue = fallbackQueue;
        val$rsQueue = rsQueue;
        val$rsVar = rsVar;
    }
}
