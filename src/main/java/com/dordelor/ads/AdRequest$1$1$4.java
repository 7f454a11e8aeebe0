/*
 * Listens for the caching result of one native video ad. A cached video reports the ad as loaded.
 * An error tries a replacement ad from the ad queue, then from the dummy queue, and otherwise logs
 * and reports failure. Each path releases the cache helper after the load callback has been
 * called.
 */
package com.dordelor.ads;

import android.net.Uri;

import com.dordelor.ads.nativeAd.NativeAd;
import com.dordelor.ads.videoAds.VideoCacheHelper;
import com.dordelor.ads.videoAds.VideoCacheListener;

import java.util.Queue;

class AdRequest$1$1$4 implements VideoCacheListener {
    final AdRequest$1$1 this$1;
    final NativeAd val$nativeAd;
    final VideoCacheHelper val$videoCacheHelper;
    final Queue val$adQueue;
    final Queue val$dummyQueue;
    final boolean val$eligible;


    AdRequest$1$1$4(final AdRequest$1$1 this$1, final NativeAd val$nativeAd, final VideoCacheHelper val$videoCacheHelper, final Queue val$adQueue, final Queue val$dummyQueue, final boolean val$eligible) {

        this.this$1 = this$1;
        this.val$nativeAd = val$nativeAd;
        this.val$videoCacheHelper = val$videoCacheHelper;
        this.val$adQueue = val$adQueue;
        this.val$dummyQueue = val$dummyQueue;
        this.val$eligible = val$eligible;
    }

    @Override
    public void onVideoCached(final Uri uri) {
        this.this$1.this$0.adLoadCallback.onAdLoaded(this.val$nativeAd);
        // Release comes after onAdLoaded returns, so the helper is still held while the callback
        // runs.
        this.val$videoCacheHelper.release();
    }

    @Override
    public void onVideoError(final Exception ex) {
        if (this.val$adQueue != null && !this.val$adQueue.isEmpty()) {
            this.this$1.this$0.adLoadCallback.onAdLoaded(this.this$1.this$0.adRequest.buildNativeAd(this.val$adQueue, this.val$dummyQueue, this.this$1.this$0.adRequest.context, this.val$eligible));
            // Each of the three exit paths calls release exactly once.
            this.val$videoCacheHelper.release();
            return;
        }
        if (this.val$dummyQueue != null && !this.val$dummyQueue.isEmpty()) {
            this.this$1.this$0.adLoadCallback.onAdLoaded(this.this$1.this$0.adRequest.buildNativeAd(this.val$adQueue, this.val$dummyQueue, this.this$1.this$0.adRequest.context, this.val$eligible));
            this.val$videoCacheHelper.release();
            return;
        }
        AdRequest$1 this$0 = this.this$1.this$0;
        StaticAdHelper.logError(this$0.adRequest.crashlytics, "Video Native ad failed to load", null, this$0.adUnitId);
        // Reassigns the same outer callback; the variable is reused for the failure call.
        this$0 = this.this$1.this$0;
        // The reported message appends the exception's string form, so it carries more detail than
        // the logged message.
        this$0.adLoadCallback.onAdFailedToLoad("Video Native ad failed to load" + ex);
        this.val$videoCacheHelper.release();
    }
}
