/*
 * Turns a load error into another CrackleAdLoader2.requestNativeWaterfall call, using state
 * captured at construction. The incoming error goes in the slot after a fixed true, next to the
 * captured adResult. AdViewLoadSuccessHandler does the reverse: it fixes the error and receives
 * the metadata.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Passes a load error on to the ad loader together with the captured load state.
 */
internal class AdViewLoadFailureHandler(
    private val context: Context,
    private val adConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val isBidding: Boolean,
    private val onRetry: () -> Unit,
    private val adWidth: Int,
    private val adHeight: Int,
    private val adResult: AdMetadata,
    private val requestType: Int,
) : (AdsError) -> Unit {
    override fun invoke(error: AdsError) {
        CrackleAdLoader2.requestNativeWaterfall(
            context, adConfig, adUnitId, listener, price, isBidding,
            onRetry, adWidth, adHeight, adResult, true, error, requestType,
        )
    }
}
