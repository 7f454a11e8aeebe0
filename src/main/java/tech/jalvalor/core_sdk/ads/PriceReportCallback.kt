/*
 * Records each reported revenue amount under the cached ad's unit name and cache id, one record
 * per invocation.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.CachedAd2

internal class PriceReportCallback(
    private val cacheAd: CachedAd2
) : (Double) -> Unit {
    override fun invoke(revenue: Double) {
        AdStatsRecorder.recordRevenue(
            cacheAd.adUnitInfo.adUnitName,
            cacheAd.id,
            revenue
        )
    }
}
