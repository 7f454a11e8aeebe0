/*
 * Defers an impression record for the captured unit id and ssp name. When invoked, it passes the
 * context and the nullable load options to AdStatsRecorder.recordImpression.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context

internal class SspRequestLambda(
    private val context: Context,
    private val config: tech.jalvalor.core_sdk.core.AdUnitInfo,
    private val ssp: tech.jalvalor.core_sdk.ssp.SSP,
    private val loadOptions: tech.jalvalor.core_sdk.core.BidInfo?
) : () -> Unit {
    override fun invoke() {
        tech.jalvalor.core_sdk.core.AdStatsRecorder.recordImpression(
            context,
            config.unitId,
            ssp.name,
            loadOptions
        )
    }
}
