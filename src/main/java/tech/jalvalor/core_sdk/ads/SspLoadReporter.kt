/*
 * Records an impression for the request's ad id under the SSP's name, with bid info when there is
 * any; each invoke makes one record call.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspLoadReporter(
    private val context: Context,
    private val adRequest: AdUnitInfo,
    private val ssp: SSP,
    private val loadParams: BidInfo?,
) : () -> Unit {
    override fun invoke() {
        AdStatsRecorder.recordImpression(context, adRequest.adId, ssp.name, loadParams)
    }
}
