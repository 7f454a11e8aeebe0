/*
 * Holds one ad-view request until invoked, then starts CrackleAdLoader2.requestWaterfall with it,
 * passing the caller's fallbackEnabled and onFinished through.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context

import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

internal class AdViewLoadWithFlagTask(
    private val context: Context,
    private val adSources: List<AdFormat2>,
    private val adRequest: AdUnitInfo,
    private val placementId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val fallbackEnabled: Boolean,
    private val onFinished: () -> Unit,
    private val requestIndex: Int,
) : () -> Unit {

    override fun invoke() {
        // Each invoke builds a fresh AdMetadata, so repeated runs start from an empty one; the
        // zeros, false and AdErrors.internalError are fixed starting values.
        CrackleAdLoader2.requestWaterfall(
            context,
            adSources,
            adRequest,
            placementId,
            listener,
            price,
            fallbackEnabled,
            onFinished,
            0,
            0,
            AdMetadata(),
            false,
            AdErrors.internalError,
            requestIndex,
        )
    }
}
