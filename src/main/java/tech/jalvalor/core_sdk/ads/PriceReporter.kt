/*
 * Records revenue for a shown cached ad, using the cached ad's placement id and ad unit id
 * together with the price it receives.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.CachedAd2

internal class PriceReporter(
    private val cached: CachedAd2
) : (Double) -> Unit {
    override fun invoke(price: Double) {
        AdStatsRecorder.recordRevenue(cached.adUnitInfo.placementId, cached.adUnitId, price)
    }
}
