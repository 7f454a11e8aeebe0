/*
 * Callback that records revenue for the placement under the SSP's name, using the price it
 * receives on each invocation.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspBidReporter(val adInfo: AdUnitInfo, val ssp: SSP) : (Double) -> Unit {
    override fun invoke(price: Double) { AdStatsRecorder.recordRevenue(adInfo.placementId, ssp.name, price) }
}
