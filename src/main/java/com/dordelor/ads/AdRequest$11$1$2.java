package com.dordelor.ads;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dordelor.ads.interstitial.InterstitialAd;

import java.util.Queue;

/**
 * Glide target for a GIF interstitial. The ad is reported loaded only after the GIF has been
 * fetched. A failed fetch either ends the request or moves on to another queued ad.
 */
class AdRequest$11$1$2 extends CustomTarget<GifDrawable> {
    final AdRequest$11$1 this$2;
    final InterstitialAd val$ad;
    final Queue val$clickQueue;
    final Queue val$eventQueue;
    final boolean val$fallbackEnabled;

    AdRequest$11$1$2(AdRequest$11$1 parent, InterstitialAd ad, Queue eventQueue, Queue clickQueue, boolean fallbackEnabled) {
        this.this$2 = parent;
        this.val$ad = ad;
        this.val$eventQueue = eventQueue;
        this.val$clickQueue = clickQueue;
        this.val$fallbackEnabled = fallbackEnabled;
    }

    @Override
    public void onResourceReady(@androidx.annotation.NonNull GifDrawable gifDrawable, @androidx.annotation.Nullable com.bumptech.glide.request.transition.Transition<? super GifDrawable> transition) {
        Log.d("xxGif", "downloaded");
        this.this$2.this$1.val$callback.onAdLoaded(this.val$ad);
    }

    @Override
    public void onLoadCleared(@androidx.annotation.Nullable Drawable drawable) {
        Log.d("xxGif", "cleared downloaded");
    }

    @Override
    public void onLoadFailed(@androidx.annotation.Nullable Drawable drawable) {
        Log.d("xxGif", "not downloaded");
        // The failure reaches the listener only when both queues are empty. Otherwise a
        // replacement ad built from the remaining queue entries goes to onAdLoaded.
        if (this.val$eventQueue.isEmpty() && this.val$clickQueue.isEmpty()) {
            StaticAdHelper.logError(this.this$2.this$1.this$0.crashlytics, "failed to download gif", null, this.this$2.this$1.val$adUnitId);
            this.this$2.this$1.val$callback.onAdFailedToLoad("failed to download gif");
        } else {
            // Fall back to the next queued ad
            this.this$2.this$1.val$callback.onAdLoaded(this.this$2.this$1.this$0.buildInterstitialAd(this.val$eventQueue, this.val$clickQueue, this.val$fallbackEnabled));
        }
        // Runs after the listener has been notified, on both branches.
        super.onLoadFailed(drawable);
    }
}
