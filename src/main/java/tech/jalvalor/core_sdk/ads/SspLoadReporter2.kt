/*
 * Callback that records an impression for the placement under the SSP's name. It forwards the
 * stored target data, which may be null.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.TargetData
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspLoadReporter2(
    val context: Context, val adInfo: AdUnitInfo, val ssp: SSP, val params: TargetData?
) : () -> Unit {
    override fun invoke() { AdStatsRecorder.recordImpression(context, adInfo.placementId, ssp.name, params) }
}
