/*
 * Listens for caching of a video native ad and reports the result to the request's callback. A
 * cached video reports the prepared ad as loaded. On error, it reports an ad built from the click
 * and impression queues when either holds entries, or else it logs the error and reports failure.
 * Every path releases the VideoCacheHelper after the callback has been notified.
 */
package com.dordelor.ads;

import android.net.Uri;

import com.dordelor.ads.nativeAd.NativeAd;
import com.dordelor.ads.videoAds.VideoCacheHelper;
import com.dordelor.ads.videoAds.VideoCacheListener;

import java.util.Queue;

class AdRequest$1$4 implements VideoCacheListener {
   final NativeAdRequestCallback outer;
    final NativeAd nativeAd;
   final VideoCacheHelper videoCacheHelper;
   final Queue clickQueue;
   final Queue impressionQueue;
   final boolean flag;
   AdRequest$1$4(NativeAdRequestCallback outer, NativeAd nativeAd, VideoCacheHelper videoCacheHelper, Queue clickQueue, Queue impressionQueue, boolean flag) {
      this.outer = outer;
      this.nativeAd = nativeAd;
      this.videoCacheHelper = videoCacheHelper;
      this.clickQueue = clickQueue;
      this.impressionQueue = impressionQueue;
      this.flag = flag;
   }

   @Override
   public void onVideoCached(Uri uri) {
      // The cached Uri is not passed on; the callback receives the native ad prepared before
      // caching started.
      this.outer.callback.onAdLoaded(this.nativeAd);
      this.videoCacheHelper.release();
   }

   @Override
   public void onVideoError(Exception error) {
      if (this.clickQueue != null && !this.clickQueue.isEmpty() || this.impressionQueue != null && !this.impressionQueue.isEmpty()) {
         this.outer.callback.onAdLoaded(this.outer.adRequest.buildNativeAd(this.clickQueue, this.impressionQueue, this.outer.adRequest.context, this.flag));
         this.videoCacheHelper.release();
      } else {
         StaticAdHelper.logError(this.outer.adRequest.crashlytics, "Video Native ad failed to load", null, this.outer.adUnitId);
         // The exception's string form is appended to the failure message, while the logged error
         // keeps the fixed text.
         this.outer.callback.onAdFailedToLoad("Video Native ad failed to load" + error);
         this.videoCacheHelper.release();
      }
   }
}
