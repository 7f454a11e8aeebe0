/*
 * Mirrors AdViewLoadFailureHandler for the metadata callback. As an (AdMetadata) -> Unit, it feeds
 * the returned metadata into requestNativeWaterfall, while the error argument is the one captured
 * at construction.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Passes returned ad metadata on to the ad loader together with the captured error.
 */
internal class AdViewLoadSuccessHandler(
    private val context: Context,
    private val adConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val isBidding: Boolean,
    private val onRetry: () -> Unit,
    private val adWidth: Int,
    private val adHeight: Int,
    private val error: AdsError,
    private val requestType: Int,
) : (AdMetadata) -> Unit {
    override fun invoke(result: AdMetadata) {
        // The argument order and the fixed true match the failure handler's call. Only where the
        // metadata and the error come from differs between the two.
        CrackleAdLoader2.requestNativeWaterfall(
            context, adConfig, adUnitId, listener, price, isBidding,
            onRetry, adWidth, adHeight, result, true, error, requestType,
        )
    }
}
