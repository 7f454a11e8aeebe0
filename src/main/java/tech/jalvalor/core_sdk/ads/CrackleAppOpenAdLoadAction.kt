/*
 * Wraps one app open ad load request as a no-argument function object, so the stored constructor
 * values can be handed around and the waterfall started later just by calling it. Each call starts
 * a new waterfall run with the same inputs.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Runs the app open ad load with default metadata and the internal error.
 */
internal class CrackleAppOpenAdLoadAction(
    private val context: Context,
    private val config: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val price: Double,
    private val showOnLoad: Boolean,
    private val onFailure: () -> Unit,
    private val retries: Int
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional, so their order must match runWaterfall's parameter list
        // exactly. A fresh AdMetadata is built on every call.
        AdWaterfallLoader.runWaterfall(
            context,
            config,
            adUnitId,
            listener,
            price,
            showOnLoad,
            onFailure,
            0,
            0,
            AdMetadata(),
            false,
            AdErrors.internalError,
            retries
        )
    }
}
