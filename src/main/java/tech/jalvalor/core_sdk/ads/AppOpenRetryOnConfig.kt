/*
 * Holds the state of a waterfall step so it can resume once an AdMetadata arrives. Invoking it
 * calls AdWaterfallLoader.runWaterfall with the stored values, the supplied config, true, and the
 * AdsError fixed at construction.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * The error is captured here rather than passed at call time, so every invocation reports the same
 * error with whichever config it receives.
 */
class AppOpenRetryOnConfig(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val bidPrice: Double,
    private val allowFallback: Boolean,
    private val retryCallback: () -> Unit,
    private val priority: Int,
    private val retryCount: Int,
    private val error: AdsError,
    private val sequence: Int
) : (AdMetadata) -> Unit {

    override fun invoke(config: AdMetadata) {
        AdWaterfallLoader.runWaterfall(
            context,
            adUnit,
            adUnitId,
            listener,
            bidPrice,
            allowFallback,
            retryCallback,
            priority,
            retryCount,
            config,
            true,
            error,
            sequence
        )
    }
}
