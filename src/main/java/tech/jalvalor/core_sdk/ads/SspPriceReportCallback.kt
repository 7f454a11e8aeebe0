/*
 * Records each reported revenue amount under the unit name and the SSP's name, where
 * PriceReportCallback uses a cache id instead.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspPriceReportCallback(
    private val adUnitConfig: AdUnitInfo,
    private val ssp: SSP
) : (Double) -> Unit {
    override fun invoke(revenue: Double) {
        AdStatsRecorder.recordRevenue(
            adUnitConfig.adUnitName, ssp.name, revenue
        )
    }
}
