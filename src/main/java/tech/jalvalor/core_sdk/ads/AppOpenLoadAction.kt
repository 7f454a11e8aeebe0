/*
 * Starts an app open waterfall for one ad unit when called with no arguments, keeping only the
 * unit, listener, bid price, failure callback and priority.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class AppOpenLoadAction(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val bidPrice: Double,
    private val onFailure: () -> Unit,
    private val priority: Int
) : () -> Unit {
    override fun invoke() {
        // Every other argument is fixed on each call: false, zero width and height, a fresh
        // AdMetadata, false and AdErrors.internalError.
        AdWaterfallLoader.runWaterfall(context, adUnit, adUnitId, listener, bidPrice, false, onFailure, 0, 0, AdMetadata(), false, AdErrors.internalError, priority)
    }
}
