/*
 * Callback that records revenue against a cached ad's placement and unit id, using the price it is
 * invoked with.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.CachedAd

internal class CacheAdPriceReporter(val cacheAd: CachedAd) : (Double) -> Unit {
    override fun invoke(price: Double) {
        AdStatsRecorder.recordRevenue(cacheAd.adUnitInfo.placementId, cacheAd.adUnitId, price)
    }
}
