/*
 * Defers a call to CrackleAdLoader2.requestNativeWaterfall for a view listener. Only the context,
 * config, unit id, listener, price, failure callback and retry count come from the capturing site.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context

internal class AdViewLoadFailureLambda(
    private val context: Context,
    private val config: tech.jalvalor.core_sdk.core.AdUnitInfo,
    private val adUnitId: String,
    private val viewListener: tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener?,
    private val price: Double,
    private val onFailure: () -> Unit,
    private val retryCount: Int
) : () -> Unit {
    override fun invoke() {
        // The cache flag is fixed to false, both counts to 0, the metadata is a newly built
        // AdMetadata, the bid flag is false and the error is AdErrors.internalError, so every
        // invocation sends these same values.
        CrackleAdLoader2.requestNativeWaterfall(
            context,
            config,
            adUnitId,
            viewListener,
            price,
            false,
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
