package com.fyber.fairbid

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Subscribes to the interstitial's ad load callbacks.
 */
class InterstitialLoadCallback(private val baseListener: InterstitialFetchListener) : InterstitialAdLoadCallback() {
    /**
     * Called when an ad request failed to load.
     */
    override fun onAdFailedToLoad(loadError: LoadAdError) {
        // Failures are forwarded unchanged; this callback passes nothing on for a loaded ad.
        baseListener.onFetchError2(loadError)
    }

    /**
     * Called when an ad finished loading.
     */
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        // intentionally empty
    }
}
