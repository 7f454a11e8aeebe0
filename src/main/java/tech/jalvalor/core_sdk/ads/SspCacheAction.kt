/*
 * Records an impression for an SSP-served ad. Unlike InterstitialCacheAction, it passes the SSP's
 * name as the third argument instead of a cache id, and the bid info may be null.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspCacheAction(
    private val context: Context,
    private val adUnitConfig: AdUnitInfo,
    private val ssp: SSP,
    private val sspInfo: BidInfo?
) : () -> Unit {
    override fun invoke() {
        AdStatsRecorder.recordImpression(
            context, adUnitConfig.adUnitName,
            ssp.name, sspInfo
        )
    }
}
