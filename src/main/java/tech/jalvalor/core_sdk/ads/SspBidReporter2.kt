/*
 * Wraps bid recording for one ad unit and SSP as a callback that takes the bid value.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Records an SSP bid for the ad unit.
 */
internal class SspBidReporter2(
    private val config: AdUnitInfo,
    private val ssp: SSP
) : (Double) -> Unit {
    override fun invoke(bid: Double) {
        // The same unit id and SSP name are used for every bid passed in.
        AdStatsRecorder.recordRevenue(config.adUnitId, ssp.name, bid)
    }
}
