/*
 * Starts a waterfall load for the wrapped app open ad, reading its context, unit, listener and bid
 * price at call time. The current time in milliseconds serves as the request id.
 */
package tech.jalvalor.core_sdk.ads

internal class AppOpenLoadAndCacheRef(
    private val receiver: CrackleAppOpenAd,
) : () -> Unit {
    override fun invoke() {
        AdWaterfallLoader.startLoad(
            context = receiver.context,
            adUnitInfo = receiver.adUnitInfo,
            adRequestId = System.currentTimeMillis().toString(),
            adsListener = receiver.listener,
            ecpm = receiver.bidPrice
        )
    }
}
