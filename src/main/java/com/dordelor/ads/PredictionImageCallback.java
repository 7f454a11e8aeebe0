/*
 * Connects an image download to a prediction native ad load: a cached or freshly downloaded image
 * hands ad to the parent's loadCallback, and a failure is logged and reported.
 */
package com.dordelor.ads;

import com.dordelor.ads.nativeAd.predictionNativeAd.PredictionNativeAd;

class PredictionImageCallback extends AdRequest.DownloadImageCallback {
    final NativeAdResponseCallback outer;
    final PredictionNativeAd ad;

    PredictionImageCallback(NativeAdResponseCallback outer, PredictionNativeAd ad) {
        // DownloadImageCallback is an inner class of AdRequest, so the qualified super call
        // supplies the parent's request as its enclosing instance.
        outer.parent.request.super();
        this.outer = outer;
        this.ad = ad;
    }

    @Override
    public void onCached() {
        outer.parent.loadCallback.onLoaded(ad);
    }

    @Override
    public void onDownloaded() {
        outer.parent.loadCallback.onLoaded(ad);
    }

    @Override
    public void onFailed() {
        StaticAdHelper.logError(outer.parent.request.crashlytics, "Image Download Failed", null, outer.parent.adUnitId);
        outer.parent.loadCallback.onError("Image Download Failed");
    }
}
