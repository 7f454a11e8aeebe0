/*
 * Listener for ad-view loads that carry no ad-source list or bid info. It follows the same pattern
 * as AdViewFallbackListener: the first success, guarded by loadingFlag, runs onComplete when
 * useFallback is on. A failure hands tier-1 requests to onNativeSspLoadFailed and every request to
 * scheduleLoad, then marks tier 1 as answered and records the failure. Clicks are counted with no
 * bid info.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdReturnedTracker

import java.util.concurrent.atomic.AtomicBoolean

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdViewListener(
    private val adUnitId: String,
    private val adConfig: AdMetadata,
    private val placementId: String,
    private val useFallback: Boolean,
    private val onComplete: () -> Unit,
    private val loadingFlag: AtomicBoolean,
    private val adRequest: AdUnitInfo,
    private val timeoutMs: Long,
    private val context: Context,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val requestIndex: Int,
    private val sourceCount: Int,
    private val retryIndex: Int,
    private val isBidding: Boolean,
    private val sspName: String,
    private val priority: Int,
) : CrackleAdViewAdListener {

    override fun onAdLoaded(currentECPM: Double) {
        // As for full-screen loads: the first answer for the request moves a caching request on.
        if (AdReturnedTracker.isAdReturned(adUnitId) || loadingFlag.getAndSet(true)) return
        // A second result finds the flag already set and stops at the check above.
        if (useFallback) onComplete()
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        if (adRequest.tier == 1) {
            // Called while loadingFlag still holds its earlier value; it is set to true only
            // below.
            CrackleAdLoader2.onNativeSspLoadFailed(
                loadingFlag,
                placementId,
                context,
                adRequest,
                adUnitId,
                listener,
                price,
                useFallback,
                onComplete,
                requestIndex,
                sourceCount,
                retryIndex,
                adConfig,
                isBidding,
                sspName,
                priority,
            )
        }
        // Gets only the context, request, ids, listener, price, fallback data, priority and
        // retryIndex, not the counters passed above.
        CrackleAdLoader2.scheduleLoad(
            context,
            adRequest,
            adUnitId,
            listener,
            price,
            useFallback,
            onComplete,
            priority,
            retryIndex,
        )

        if (adRequest.tier == 1) {
            loadingFlag.set(true)
        }

        AdStatsRecorder.recordFailedToLoad(adRequest.adId, placementId, timeoutMs)
    }

    override fun onAdClicked() {
        listener?.onAdClicked()

        AdStatsRecorder.recordClick(context, placementId, null)
    }
}
