/*
 * Records revenue for a placement under the serving SSP's name, using the price handed to it.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspPriceReporter3(
    private val adUnit: AdUnitInfo,
    private val ssp: SSP
) : (Double) -> Unit {
    override fun invoke(price: Double) {
        AdStatsRecorder.recordRevenue(adUnit.placementId, ssp.name, price)
    }
}
