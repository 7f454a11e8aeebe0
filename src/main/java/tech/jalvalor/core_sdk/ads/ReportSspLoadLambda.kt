/*
 * Callback that records an impression for the placement under the SSP's name, always passing null
 * for the target data.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

internal class ReportSspLoadLambda(val context: Context, val adInfo: AdUnitInfo, val ssp: SSP) : () -> Unit {
    override fun invoke() { AdStatsRecorder.recordImpression(context, adInfo.placementId, ssp.name, null) }
}
