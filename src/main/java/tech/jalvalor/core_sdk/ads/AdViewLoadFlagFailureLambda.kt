/*
 * Defers a CrackleAdLoader2.requestNativeWaterfall call with captured view-ad arguments. Unlike
 * AdViewLoadFailureLambda, the cache flag comes from the captured useCache instead of being fixed
 * to false.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context

internal class AdViewLoadFlagFailureLambda(
    private val context: Context,
    private val config: tech.jalvalor.core_sdk.core.AdUnitInfo,
    private val adUnitId: String,
    private val viewListener: tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener?,
    private val price: Double,
    private val useCache: Boolean,
    private val onFailure: () -> Unit,
    private val retryCount: Int
) : () -> Unit {
    override fun invoke() {
        // Both counts are 0, the metadata is a newly built AdMetadata, the bid flag is false and
        // the error is AdErrors.internalError on every invocation.
        CrackleAdLoader2.requestNativeWaterfall(
            context,
            config,
            adUnitId,
            viewListener,
            price,
            useCache,
            onFailure,
            0,
            0,
            tech.jalvalor.core_sdk.core.AdMetadata(),
            false,
            tech.jalvalor.core_sdk.core.AdErrors.internalError,
            retryCount
        )
    }
}
