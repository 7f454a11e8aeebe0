/*
 * Turns the result of a Glide GIF load for a native ad into calls on the request's callback. A
 * ready GifDrawable reports the prepared native ad as loaded, and the drawable itself is not kept.
 * A failed load reports an ad built from the click and impression queues when either holds
 * entries. Otherwise it logs the error and reports failure.
 */
package com.dordelor.ads;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dordelor.ads.nativeAd.NativeAd;

import java.util.Queue;

class AdRequest$1$3 extends CustomTarget<GifDrawable> {
   final NativeAdRequestCallback outer;
    final NativeAd nativeAd;
   final Queue clickQueue;
   final Queue impressionQueue;
   final boolean flag;
   AdRequest$1$3(NativeAdRequestCallback outer, NativeAd nativeAd, Queue clickQueue, Queue impressionQueue, boolean flag) {
      this.outer = outer;
      this.nativeAd = nativeAd;
      this.clickQueue = clickQueue;
      this.impressionQueue = impressionQueue;
      this.flag = flag;
   }

   @Override
   public void onLoadFailed(Drawable errorDrawable) {
      Log.d("xxGif", "not downloaded");
      if (this.clickQueue != null && !this.clickQueue.isEmpty() || this.impressionQueue != null && !this.impressionQueue.isEmpty()) {
         this.outer.callback.onAdLoaded(this.outer.adRequest.buildNativeAd(this.clickQueue, this.impressionQueue, this.outer.adRequest.context, this.flag));
         // In both branches the callback is notified first, and only then does CustomTarget's own
         // failure handling run.
         super.onLoadFailed(errorDrawable);
      } else {
         StaticAdHelper.logError(this.outer.adRequest.crashlytics, "failed to download gif", null, this.outer.adUnitId);
         this.outer.callback.onAdFailedToLoad("failed to download gif");
         super.onLoadFailed(errorDrawable);
      }
   }

   @Override
   public void onLoadCleared(Drawable placeholder) {
      // Clearing only logs, because this target keeps no reference to the resource and has nothing
      // to release.
      Log.d("xxGif", "cleared downloaded");
   }

   @Override
   public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
      Log.d("xxGif", "downloaded");
      this.outer.callback.onAdLoaded(this.nativeAd);
   }
}
