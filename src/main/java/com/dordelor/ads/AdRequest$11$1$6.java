/*
 * Video cache listener for an interstitial ad: once the video is cached, the prepared ad is
 * reported as loaded. On a caching error, the request ends with a failure when both queues are
 * empty, or otherwise builds the next ad from them.
 */
package com.dordelor.ads;

import android.net.Uri;

import com.dordelor.ads.interstitial.InterstitialAd;
import com.dordelor.ads.videoAds.VideoCacheListener;

import java.util.Queue;

class AdRequest$11$1$6 implements VideoCacheListener {
    final AdRequest$11$1 responseCallback;
    final InterstitialAd ad;
    final Queue clickQueue;
    final Queue eventQueue;
    final boolean fallbackEnabled;

    AdRequest$11$1$6(AdRequest$11$1 parent, InterstitialAd ad, Queue eventQueue, Queue clickQueue, boolean fallbackEnabled) {
        this.responseCallback = parent;
        this.ad = ad;
        this.eventQueue = eventQueue;
        this.clickQueue = clickQueue;
        this.fallbackEnabled = fallbackEnabled;
    }

    @Override
    public void onVideoCached(Uri uri) {
        this.responseCallback.campaignsCallback.callback.onAdLoaded(this.ad);
    }

    @Override
    public void onVideoError(Exception e) {
        if (this.eventQueue.isEmpty() && this.clickQueue.isEmpty()) {
            StaticAdHelper.logError(this.responseCallback.campaignsCallback.request.crashlytics, e.getMessage(), null, this.responseCallback.campaignsCallback.adUnitId);
            // The failure message is the exception's string form, while the log gets only its
            // message, which may be null.
            this.responseCallback.campaignsCallback.callback.onAdFailedToLoad("" + e);
            return;
        }
        this.responseCallback.campaignsCallback.callback.onAdLoaded(this.responseCallback.campaignsCallback.request.buildInterstitialAd(this.eventQueue, this.clickQueue, this.fallbackEnabled));
    }
}
