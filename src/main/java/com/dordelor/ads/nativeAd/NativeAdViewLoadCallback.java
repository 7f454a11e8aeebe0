/*
 * Passes ad load results on to a wrapped callback while updating the ad view's ad and loading
 * flags.
 */
package com.dordelor.ads.nativeAd;

import android.util.Log;

class NativeAdViewLoadCallback extends NativeAdLoadCallback {
    NativeAdLoadCallback callback;
    NativeAdView adView;

    @Override
    public void onAdFailedToLoad(String error) {
        super.onAdFailedToLoad(error);
        Log.d("xxnativexx", "Failed");
        callback.onAdFailedToLoad(error);
        // On failure the loading flag is cleared and tracking stops. Both callback and adView must
        // be set before either method runs.
        adView.loadFailed = true;
        adView.isLoading = false;
        adView.stopTracking();
    }

    @Override
    public void onAdLoaded(NativeAd nativeAd) {
        super.onAdLoaded(nativeAd);
        adView.nativeAd = nativeAd;
        adView.isLoading = false;
        callback.onAdLoaded(nativeAd);
    }
}
