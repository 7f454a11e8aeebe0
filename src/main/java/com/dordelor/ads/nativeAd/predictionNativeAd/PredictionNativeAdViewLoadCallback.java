/*
 * Passes prediction ad load results on to a wrapped callback while updating the prediction ad
 * view's state.
 */
package com.dordelor.ads.nativeAd.predictionNativeAd;

import android.util.Log;

class PredictionNativeAdViewLoadCallback extends PredictionAdLoadCallback {
    PredictionAdLoadCallback callback;
    PredictionNativeAdView adView;

    @Override
    public void onAdFailedToLoad(String error) {
        super.onAdFailedToLoad(error);
        callback.onAdFailedToLoad(error);
        adView.loadFailed = true;
        adView.isLoading = false;
        // This calls the prediction override of stopTracking, which removes only the prediction
        // scroll listener.
        adView.stopTracking();
    }

    @Override
    public void onAdLoaded(PredictionNativeAd predictionNativeAd) {
        Log.e("xxPredictionNativeAdxx", predictionNativeAd.toString());
        super.onAdLoaded(predictionNativeAd);
        // The ad is stored in the prediction field and also copied into the base nativeAd field,
        // so the inherited impression, playback and click logic use the same ad.
        PredictionNativeAdView.assignPredictionNativeAd(adView, predictionNativeAd);
        adView.nativeAd = PredictionNativeAdView.getPredictionNativeAd(adView);
        adView.isLoading = false;
        callback.onAdLoaded(predictionNativeAd);
    }
}
