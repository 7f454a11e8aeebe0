/*
 * Defers the start of an ad-view waterfall until invoked, then calls
 * CrackleAdLoader2.requestWaterfall with the stored request data and onFinished. It makes the same
 * call as AdViewLoadWithFlagTask with fallbackEnabled fixed to false. The other leading values are
 * always two zeros, a new empty AdMetadata, false and AdErrors.internalError.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context

import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

internal class AdViewLoadTask(
    private val context: Context,
    private val adSources: List<AdFormat2>,
    private val adRequest: AdUnitInfo,
    private val placementId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val onFinished: () -> Unit,
    private val requestIndex: Int,
) : () -> Unit {

    override fun invoke() {
        CrackleAdLoader2.requestWaterfall(
            context,
            adSources,
            adRequest,
            placementId,
            listener,
            price,
            false,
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
