/*
 * Reports a paid amount for one cached ad to AdStatsRecorder.recordRevenue, keyed by its ad unit's
 * b value and its SSP name.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.CachedAd2

class AdRevenueCallback(
    private val cacheAd: CachedAd2,
) : (Double) -> Unit {

    override fun invoke(adPrice: Double) {
        AdStatsRecorder.recordRevenue(cacheAd.adUnitInfo.b, cacheAd.sspName, adPrice)
    }
}
