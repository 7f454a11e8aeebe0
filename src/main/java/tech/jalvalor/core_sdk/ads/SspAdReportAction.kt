/*
 * Zero-argument callback that records an impression against the captured ad unit and SSP name. It
 * passes the selected bid response through unchanged, even when it is null.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.ssp.SSP

class SspAdReportAction(
    private val context: Context,
    private val adConfig: AdUnitInfo,
    private val ssp: SSP,
    private val selectedBidResponse: BidInfo?
) : () -> Unit {
    override fun invoke() {
        AdStatsRecorder.recordImpression(
            context,
            adConfig.adUnitId,
            ssp.name,
            selectedBidResponse
        )
    }
}
