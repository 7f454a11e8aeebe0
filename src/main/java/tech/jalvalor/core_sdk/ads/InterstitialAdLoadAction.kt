package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.InterstitialAdFetcher

/**
 * Deferred interstitial fetch; it reads the ad's ecpm, unit and listener when invoked, not when
 * constructed.
 */
internal class InterstitialAdLoadAction(
    private val ad: CrackleInterstitialAd,
    private val requestId: String,
) : () -> Unit {
    override fun invoke() {
        InterstitialAdFetcher.fetch(
            ad.ecpm,
            requestId,
            InterstitialLoadCallback(ad),
            InterstitialErrorCallback(ad),
            InterstitialCompleteCallback(ad),
            ad.adUnitInfo,
            ad.adListener,
        )
    }
}
