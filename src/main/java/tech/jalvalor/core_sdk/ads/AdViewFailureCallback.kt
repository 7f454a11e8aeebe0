/*
 * Adapts a failure handler into a retry trigger. Whatever error arrives, the same captured banner
 * settings go back to the loader, so repeated failures reschedule identical loads.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Failure callback for banner bids: schedules the next load through
 * [CrackleAdLoader2].
 */
internal class AdViewFailureCallback(
    private val context: Context,
    private val adUnitConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val autoLoad: Boolean,
    private val callback: () -> Unit,
    private val width: Int,
    private val height: Int
) : (AdsError) -> Unit {

    /**
     * The error value is never read, so its type or message cannot change which load is scheduled.
     */
    override fun invoke(error: AdsError) {
        CrackleAdLoader2.scheduleLoad(
            context,
            adUnitConfig,
            adUnitId,
            listener,
            price,
            autoLoad,
            callback,
            width,
            height
        )
    }
}
