/*
 * Records an impression for one placement under the serving SSP's name, passing along the bid
 * options, which may be null.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspEventReporter(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val ssp: SSP,
    private val options: BidInfo?
) : () -> Unit {
    override fun invoke() {
        AdStatsRecorder.recordImpression(context, adUnit.placementId, ssp.name, options)
    }
}
