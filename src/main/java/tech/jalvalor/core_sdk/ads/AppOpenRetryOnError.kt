/*
 * Holds the state of a waterfall step so it can resume once an error arrives. Invoking it calls
 * AdWaterfallLoader.runWaterfall with the stored values, the fixed config, true, and the supplied
 * AdsError.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * This is the counterpart of AppOpenRetryOnConfig: here the config is fixed at construction, and
 * the error varies per call.
 */
class AppOpenRetryOnError(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val bidPrice: Double,
    private val allowFallback: Boolean,
    private val retryCallback: () -> Unit,
    private val priority: Int,
    private val retryCount: Int,
    private val config: AdMetadata,
    private val sequence: Int
) : (AdsError) -> Unit {

    override fun invoke(error: AdsError) {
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
