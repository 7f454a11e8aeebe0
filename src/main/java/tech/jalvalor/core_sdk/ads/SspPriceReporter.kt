/*
 * Records revenue for the request's ad id and SSP name, using the CPM passed to each call rather
 * than a stored price.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspPriceReporter(
    private val adRequest: AdUnitInfo,
    private val ssp: SSP,
) : Function1<Double, Unit> {
    override fun invoke(cpm: Double) {
        AdStatsRecorder.recordRevenue(adRequest.adId, ssp.name, cpm)
    }
}
