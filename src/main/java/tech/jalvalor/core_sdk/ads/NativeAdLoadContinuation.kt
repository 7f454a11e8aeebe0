/*
 * Finishes a native-ad load from a cached ad. It tells the loader's listener, if one is set, that
 * the ad loaded, and then always gives the ad to the callback.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.BidPriceCalculator
import tech.jalvalor.core_sdk.core.CachedAd2

class NativeAdLoadContinuation(
    private val loader: CrackleAdLoader,
    private val cacheAd: CachedAd2,
    private val callback: (CrackleNativeAd) -> Unit
) {

    operator fun invoke() {
        loader.listener?.onAdLoaded(
            when (AdCacheManager.config.z) {
                true -> {
                    BidPriceCalculator.getPublisherEcpm(
                        cacheAd,
                        loader.bidPrice
                    )
                }
                false -> 0.0
            }
        )
        val nativeAd = cacheAd.ad
        // cacheAd.ad must be a CrackleNativeAd, or the cast throws after the listener has already
        // been notified.
        callback(nativeAd as CrackleNativeAd)
    }
}
