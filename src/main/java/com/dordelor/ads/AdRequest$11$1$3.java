/*
 * Image download listener for an interstitial ad: a cached image and a freshly downloaded image
 * both report the prepared ad as loaded. A failed download ends loading with an error only when
 * both queues are empty, and otherwise hands the queues to the request to build the next ad.
 */
package com.dordelor.ads;

import com.dordelor.ads.interstitial.InterstitialAd;

import java.util.Queue;

class AdRequest$11$1$3 extends AdRequest.DownloadImageCallback {
    final AdRequest$11$1 responseCallback;
    final InterstitialAd ad;
    final Queue clickQueue;
    final Queue eventQueue;
    final boolean fallbackEnabled;

    AdRequest$11$1$3(AdRequest$11$1 parent, InterstitialAd ad, Queue eventQueue, Queue clickQueue, boolean fallbackEnabled) {
        // DownloadImageCallback is an inner class of AdRequest, so its enclosing instance must be
        // given explicitly; the request reached through the parent chain is used.
        parent.campaignsCallback.request.super();
        this.responseCallback = parent;
        this.ad = ad;
        this.eventQueue = eventQueue;
        this.clickQueue = clickQueue;
        this.fallbackEnabled = fallbackEnabled;
    }

    @Override
    public void onCached() {
        this.responseCallback.campaignsCallback.callback.onAdLoaded(this.ad);
    }

    @Override
    public void onDownloaded() {
        this.responseCallback.campaignsCallback.callback.onAdLoaded(this.ad);
    }

    @Override
    public void onFailed() {
        if (this.eventQueue.isEmpty() && this.clickQueue.isEmpty()) {
            StaticAdHelper.logError(this.responseCallback.campaignsCallback.request.crashlytics, "failed to download image", null, this.responseCallback.campaignsCallback.adUnitId);
            this.responseCallback.campaignsCallback.callback.onAdFailedToLoad("failed to download image");
            return;
        }
        this.responseCallback.campaignsCallback.callback.onAdLoaded(this.responseCallback.campaignsCallback.request.buildInterstitialAd(this.eventQueue, this.clickQueue, this.fallbackEnabled));
    }
}
