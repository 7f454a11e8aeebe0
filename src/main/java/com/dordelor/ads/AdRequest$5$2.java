/*
 * Glide target that waits for a GIF to load before an interstitial is delivered. On success the
 * prepared ad goes to the request's callback. On failure the callback gets an ad built from the
 * two queues by createInterstitialAd, or an error when both are empty.
 */
package com.dordelor.ads;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dordelor.ads.interstitial.InterstitialAd;

import java.util.Queue;

class AdRequest$5$2 extends CustomTarget<GifDrawable> {
    final AdRequest$5 this$1;
    final Queue val$fallbackQueue;
    final InterstitialAd val$interstitialAd;
    final Queue val$rsQueue;
    final boolean val$rsVar;

    @Override
    public void onResourceReady(GifDrawable gifDrawable, Transition<? super GifDrawable> transition)
    {
        Log.d("xxGif", "downloaded");
        this$1.val$callback.onAdLoaded(val$interstitialAd);
    }

    @Override
    public void onLoadFailed(Drawable drawable)
    {
        Log.d("xxGif", "not downloaded");
        // Either queue having a single unit is enough to turn the failed GIF into a fallback ad
        // instead of an error.
        if (val$fallbackQueue.isEmpty() && val$rsQueue.isEmpty())
        {
            StaticAdHelper.logError(this$1.this$0.crashlytics, "failed to download gif", null, this$1.val$adName);
            this$1.val$callback.onAdFailedToLoad("failed to download gif");
        } else
        {
            this$1.val$callback.onAdLoaded(this$1.this$0.createInterstitialAd(val$fallbackQueue, val$rsQueue, val$rsVar));
        }
        super.onLoadFailed(drawable);
    }

    @Override
    public void onLoadCleared(Drawable drawable)
    {
        // Clearing only logs; nothing is released or reported to the callback here.
        Log.d("xxGif", "cleared downloaded");
    }

    AdRequest$5$2(AdRequest$5 outer, InterstitialAd interstitialAd, Queue fallbackQueue, Queue rsQueue, boolean rsVar)
    {
        super();
        this$1 = outer;
        val$interstitialAd = interstitialAd;
        val$fallbackQueue = fallbackQueue;
        val$rsQueue = rsQueue;
        val$rsVar = rsVar;
    }
}
