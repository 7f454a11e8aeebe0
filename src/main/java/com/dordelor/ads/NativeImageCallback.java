/*
 * Reacts to a native ad image download. A cached or downloaded image delivers the prepared native
 * ad. A failure either reports an error or builds a replacement native ad from the remaining ad
 * unit queues.
 */
package com.dordelor.ads;

import com.dordelor.ads.inlinenative.InlineNativeAdLoadCallback;
import com.dordelor.ads.nativeAd.NativeAd;

import java.util.Queue;

class NativeImageCallback extends AdRequest.DownloadImageCallback {
    final AdRequest adRequest;
    final InlineNativeAdLoadCallback callback;
    final NativeAd nativeAd;
    final Queue<AdUnitData> auQueue;
    final Queue<AdUnitData> dummyAuQueue;
    final boolean isDummyFlagTrue;

    NativeImageCallback(AdRequest adRequest,
                        InlineNativeAdLoadCallback callback,
                        NativeAd nativeAd,
                        Queue<AdUnitData> auQueue,
                        Queue<AdUnitData> dummyAuQueue,
                        boolean isDummyFlagTrue) {

        // The qualified call is required because the superclass is an inner class of AdRequest.
        adRequest.super();
        this.adRequest = adRequest;
        this.callback = callback;
        this.nativeAd = nativeAd;
        this.auQueue = auQueue;
        this.dummyAuQueue = dummyAuQueue;
        this.isDummyFlagTrue = isDummyFlagTrue;
    }

    @Override
    public void onCached() {
        callback.onAdLoaded(nativeAd);
    }

    @Override
    public void onDownloaded() {
        callback.onAdLoaded(nativeAd);
    }

    @Override
    public void onFailed() {
        // Null queues are accepted here and count as empty; the failure message is sent only when
        // neither queue has entries.
        if ((auQueue == null || auQueue.isEmpty()) &&
                (dummyAuQueue == null || dummyAuQueue.isEmpty())) {
            callback.onAdFailedToLoad("Image Download Failed");
        } else {
            // The replacement is built by the AdRequest instance using its own context and is
            // passed through onAdLoaded, so the caller sees a success.
            callback.onAdLoaded(adRequest.buildNativeAd(auQueue, dummyAuQueue, adRequest.context, isDummyFlagTrue));
        }
    }
}
