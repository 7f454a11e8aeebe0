/*
 * Passes interstitial load failures from the Google ad manager library to the base listener as
 * fetch errors; a successful load produces no callback here.
 */
package com.fyber.fairbid

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

internal class AdManagerInterstitialLoadCallback(
    private val baseListener: BaseAdLoadListener
) : AdManagerInterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.admanager.AdManagerInterstitialAd) {
        // Intentionally empty
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        baseListener.onFetchError(loadAdError)
    }
}
