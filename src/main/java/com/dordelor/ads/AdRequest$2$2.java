/*
 * Reports the image download result for a prediction native ad through the request's callback. A
 * cached or freshly downloaded image reports the ad as loaded. A failed download logs the error
 * under the ad unit id and reports a load failure.
 */
package com.dordelor.ads;

import com.dordelor.ads.nativeAd.predictionNativeAd.PredictionNativeAd;

class AdRequest$2$2 extends AdRequest.DownloadImageCallback {

    final AdRequest$2 outer;
    final PredictionNativeAd nativeAd;

    AdRequest$2$2(AdRequest$2 outer, PredictionNativeAd nativeAd) {
        outer.adRequest.super();
        this.outer = outer;
        this.nativeAd = nativeAd;
    }

    @Override
    public void onCached() {
        this.outer.callback.onAdLoaded(nativeAd);
    }

    @Override
    public void onFailed() {
        StaticAdHelper.logError(outer.adRequest.crashlytics, "Image Download Failed", null, outer.adUnitId);
        this.outer.callback.onAdFailedToLoad("Image Download Failed");
    }

    @Override
    public void onDownloaded() {
        this.outer.callback.onAdLoaded(nativeAd);
    }
}
