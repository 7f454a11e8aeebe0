/*
 * Listener for caching an interstitial's video. A successful cache delivers the prepared ad. An
 * error delivers an ad built from the two queues, or, with both queues empty, a failure.
 */
package com.dordelor.ads;

import android.net.Uri;

import com.dordelor.ads.interstitial.InterstitialAd;
import com.dordelor.ads.videoAds.VideoCacheListener;

import java.util.Queue;

class AdRequest$5$6
    implements VideoCacheListener
{

    final AdRequest$5 this$1;
    final Queue val$fallbackQueue;
    final InterstitialAd val$interstitialAd;
    final Queue val$rsQueue;
    final boolean val$rsVar;

    @Override
    public void onVideoCached(Uri videoUri)
    {
        this$1.val$callback.onAdLoaded(val$interstitialAd);
    }

    @Override
    public void onVideoError(Exception exception)
    {
        if (val$fallbackQueue.isEmpty() && val$rsQueue.isEmpty())
        {
            StaticAdHelper.logError(this$1.this$0.crashlytics, exception.getMessage(), null, this$1.val$adName);
            // The failure text is the exception's toString, which includes its class name, while
            // only its message is logged.
            this$1.val$callback.onAdFailedToLoad((new StringBuilder()).append("").append(exception).toString());
        } else
        {
            this$1.val$callback.onAdLoaded(this$1.this$0.createInterstitialAd(val$fallbackQueue, val$rsQueue, val$rsVar));
        }
    }

    AdRequest$5$6(AdRequest$5 outer, InterstitialAd interstitialAd, Queue fallbackQueue, Queue rsQueue, boolean rsVar)
    {
        this$1 = outer;
        val$interstitialAd = interstitialAd;
        val$fallbackQueue = fallbackQueue;
        val$rsQueue = rsQueue;
        val$rsVar = rsVar;
    }
}
