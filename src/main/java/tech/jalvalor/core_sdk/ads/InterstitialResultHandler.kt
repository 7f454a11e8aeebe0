/*
 * Stores each cached ad it receives in the interstitial's adHolder, replacing the one held before.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.CachedAd2

internal class InterstitialResultHandler(
    private val ad: CrackleInterstitialAd
) : Function1<CachedAd2, Unit> {
    override fun invoke(cachedAd: CachedAd2) {
        ad.adHolder = cachedAd
    }
}
