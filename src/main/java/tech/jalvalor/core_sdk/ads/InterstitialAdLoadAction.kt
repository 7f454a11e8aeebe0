/*
 * Wraps an interstitial load as a no-argument function. Invoking it passes the ad's bid price, ad
 * unit, listener and request id, plus ad-specific adapters, to
 * FullScreenAdManager.loadFullScreenAd.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.FullScreenAdManager

internal class InterstitialAdLoadAction(
    private val ad: CrackleInterstitialAd,
    private val requestId: String,
) : () -> Unit {
    override fun invoke() {
        FullScreenAdManager.loadFullScreenAd(
            ad.bidPrice,
            requestId,
            InterstitialLoadAndCacheRef(ad),
            InterstitialResultHandler(ad),
            InterstitialLoadAdapter(ad),
            ad.adUnitInfo,
            ad.listener,
        )
    }
}
