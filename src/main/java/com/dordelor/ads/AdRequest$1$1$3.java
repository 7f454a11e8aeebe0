/*
 * Glide target for the animated GIF of one native ad. A successful load reports the prepared ad. A
 * failed load falls back to a replacement from the ad queue, then from the dummy queue, and
 * reports failure only when both are empty.
 */
package com.dordelor.ads;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dordelor.ads.nativeAd.NativeAd;

import java.util.Queue;

class AdRequest$1$1$3 extends CustomTarget<GifDrawable> {
    final AdRequest$1$1 this$1;
    final NativeAd val$nativeAd;
    final Queue val$adQueue;
    final Queue val$dummyQueue;
    final boolean val$eligible;


    /**
     * Uses the implicit no-argument CustomTarget constructor, which requests the resource at its
     * original size.
     */
    AdRequest$1$1$3(final AdRequest$1$1 this$1, final NativeAd val$nativeAd, final Queue val$adQueue, final Queue val$dummyQueue, final boolean val$eligible) {

        this.this$1 = this$1;
        this.val$nativeAd = val$nativeAd;
        this.val$adQueue = val$adQueue;
        this.val$dummyQueue = val$dummyQueue;
        this.val$eligible = val$eligible;
    }

    @Override
    public void onResourceReady(final GifDrawable gifDrawable, final Transition<? super GifDrawable> transition) {
        Log.d("xxGif", "downloaded");
        // The decoded GifDrawable is not stored; only the fact that it loaded decides the outcome.
        this.this$1.this$0.adLoadCallback.onAdLoaded(this.val$nativeAd);
    }

    @Override
    public void onLoadCleared(final Drawable drawable) {
        // Nothing needs releasing here, since no reference to the drawable was kept.
        Log.d("xxGif", "cleared downloaded");
    }

    @Override
    public void onLoadFailed(final Drawable drawable) {
        Log.d("xxGif", "not downloaded");
        if (this.val$adQueue != null && !this.val$adQueue.isEmpty()) {
            this.this$1.this$0.adLoadCallback.onAdLoaded(this.this$1.this$0.adRequest.buildNativeAd(this.val$adQueue, this.val$dummyQueue, this.this$1.this$0.adRequest.context, this.val$eligible));
        }
        else if (this.val$dummyQueue != null && !this.val$dummyQueue.isEmpty()) {
            this.this$1.this$0.adLoadCallback.onAdLoaded(this.this$1.this$0.adRequest.buildNativeAd(this.val$adQueue, this.val$dummyQueue, this.this$1.this$0.adRequest.context, this.val$eligible));
        }
        else {
            final AdRequest$1 this$0 = this.this$1.this$0;
            StaticAdHelper.logError(this$0.adRequest.crashlytics, "failed to download gif", null, this$0.adUnitId);
            this.this$1.this$0.adLoadCallback.onAdFailedToLoad("failed to download gif");
        }
        // Runs after every branch, so the superclass handling happens whether or not a replacement
        // was found.
        super.onLoadFailed(drawable);
    }
}
