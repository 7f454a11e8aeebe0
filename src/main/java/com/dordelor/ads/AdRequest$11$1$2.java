/*
 * Glide target for an interstitial ad whose creative is a GIF. When the GIF finishes downloading,
 * the ad captured at construction is reported as loaded through the parent callback chain. When
 * the download fails, it reports a final failure if both queues are empty. Otherwise it builds the
 * next interstitial from the remaining queues and reports that one instead.
 */
package com.dordelor.ads;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dordelor.ads.interstitial.InterstitialAd;

import java.util.Queue;

class AdRequest$11$1$2 extends CustomTarget<GifDrawable> {
    final AdRequest$11$1 responseCallback;
    final InterstitialAd ad;
    final Queue clickQueue;
    final Queue eventQueue;
    final boolean fallbackEnabled;

    AdRequest$11$1$2(AdRequest$11$1 parent, InterstitialAd ad, Queue eventQueue, Queue clickQueue, boolean fallbackEnabled) {
        this.responseCallback = parent;
        this.ad = ad;
        this.eventQueue = eventQueue;
        this.clickQueue = clickQueue;
        this.fallbackEnabled = fallbackEnabled;
    }

    /**
     * The decoded drawable is not kept here; only the ad object built beforehand is handed to the
     * listener.
     */
    @Override
    public void onResourceReady(@androidx.annotation.NonNull GifDrawable gifDrawable, @androidx.annotation.Nullable com.bumptech.glide.request.transition.Transition<? super GifDrawable> transition) {
        Log.d("xxGif", "downloaded");
        this.responseCallback.campaignsCallback.callback.onAdLoaded(this.ad);
    }

    @Override
    public void onLoadCleared(@androidx.annotation.Nullable Drawable drawable) {
        Log.d("xxGif", "cleared downloaded");
    }

    @Override
    public void onLoadFailed(@androidx.annotation.Nullable Drawable drawable) {
        Log.d("xxGif", "not downloaded");
        // Fallback happens when at least one queue is non-empty; for example, an empty event queue
        // with one queued click still builds a new ad.
        if (this.eventQueue.isEmpty() && this.clickQueue.isEmpty()) {
            StaticAdHelper.logError(this.responseCallback.campaignsCallback.request.crashlytics, "failed to download gif", null, this.responseCallback.campaignsCallback.adUnitId);
            this.responseCallback.campaignsCallback.callback.onAdFailedToLoad("failed to download gif");
        } else {
            // Fall back to the next queued ad
            this.responseCallback.campaignsCallback.callback.onAdLoaded(this.responseCallback.campaignsCallback.request.buildInterstitialAd(this.eventQueue, this.clickQueue, this.fallbackEnabled));
        }
        super.onLoadFailed(drawable);
    }
}
