/*
 * Finishes showing a cached ad in a CrackleAdView: it adds the ad's view within the scope,
 * schedules the next refresh, then may notify the listener.
 */
package tech.jalvalor.core_sdk.ads

import kotlinx.coroutines.CoroutineScope
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.BidPriceCalculator
import tech.jalvalor.core_sdk.core.CachedAd2

suspend fun CrackleAdView.onAdViewLoaded(
    scope: CoroutineScope,
    cachedAd: CachedAd2
) {
    with(scope) { addAdView(cachedAd) }
    scheduleRefresh()

    // getAndSet(false) reads and clears the refresh flag in one step, so onAdLoaded fires once per
    // set flag, or whenever appKey is empty; it reports 0.0 unless ecpmEnabled.
    if (refreshEnabled.getAndSet(false) ||
        AdController.appKey.isEmpty()
    ) {
        listener?.onAdLoaded(
            if (AdCacheManager.config.ecpmEnabled) {
                BidPriceCalculator.getPublisherEcpm(
                    cachedAd,
                    bidPrice
                )
            } else 0.0
        )
    }
}
