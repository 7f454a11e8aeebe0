/*
 * Starts an interstitial load through CrackleInterstitialAd.loadAdDefaults, using the wrapped ad's
 * context, unit, listener and bid price. The current time in milliseconds serves as the request
 * id.
 */
package tech.jalvalor.core_sdk.ads

internal class InterstitialLoadAndCacheRef(
    private val receiver: CrackleInterstitialAd,
) : () -> Unit {
    override fun invoke() {
        CrackleInterstitialAd.loadAdDefaults(
            context = receiver.context,
            adUnitInfo = receiver.adUnitInfo,
            adRequestId = System.currentTimeMillis().toString(),
            listener = receiver.listener,
            adPrice = receiver.bidPrice
        )
    }
}
