/*
 * Listens to one SSP's ad-view load and turns its outcome into the next step of the request. A
 * success goes through the shared loadingFlag, so only the first answer counts, and it calls
 * onComplete when useFallback is on. A failure hands the same request data back to
 * CrackleAdLoader2 to continue the sequence, marks tier-1 requests as answered and records the
 * failure with timeoutMs. Clicks go to the wrapped listener and to the stats recorder.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdReturnedTracker

import android.content.Context

import java.util.concurrent.atomic.AtomicBoolean

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

class AdViewFallbackListener(
    private val adUnitId: String,
    private val adConfig: AdMetadata,
    private val placementId: String,
    private val useFallback: Boolean,
    private val onComplete: () -> Unit,
    private val loadingFlag: AtomicBoolean,
    private val adRequest: AdUnitInfo,
    private val timeoutMs: Long,
    private val context: Context,
    private val adSources: List<AdFormat2>,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val requestIndex: Int,
    private val sourceCount: Int,
    private val retryIndex: Int,
    private val isBidding: Boolean,
    private val sspName: String,
    private val priority: Int,
    private val loadParams: BidInfo?,
) : CrackleAdViewAdListener {

    override fun onAdLoaded(currentECPM: Double) {
        // As for full-screen loads: the first answer for the request moves a caching request on.
        if (AdReturnedTracker.isAdReturned(adUnitId) || loadingFlag.getAndSet(true)) return
        // getAndSet sets the flag even when useFallback is false, so a later result is dropped
        // either way; if the unit was already marked returned, the flag is left untouched.
        if (useFallback) onComplete()
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        // The id "13" skips the tier-1 step and goes straight to loadSspSequence; the flag and
        // stats steps below still run for it.
        if (placementId == "13") {
            CrackleAdLoader2.loadSspSequence(
                context,
                adSources,
                adRequest,
                adUnitId,
                listener,
                price,
                useFallback,
                onComplete,
                requestIndex,
                sourceCount,
                retryIndex,
                0.0,
                adConfig,
                isBidding,
                sspName,
                priority,
                loadParams,
            )
        } else {
            if (adRequest.tier == 1) {
                // Runs before the flag is set below, so onSspLoadFailed sees loadingFlag as
                // earlier callbacks left it.
                CrackleAdLoader2.onSspLoadFailed(
                    loadingFlag,
                    placementId,
                    context,
                    adSources,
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
                    loadParams,
                )
            }
            // Runs for every tier, and comes after onSspLoadFailed when tier is 1.
            CrackleAdLoader2.loadSspSequence(
                context,
                adSources,
                adRequest,
                adUnitId,
                listener,
                price,
                useFallback,
                onComplete,
                requestIndex,
                sourceCount,
                retryIndex,
                0.0,
                adConfig,
                isBidding,
                sspName,
                priority,
                loadParams,
            )
        }

        if (adRequest.tier == 1) {
            // Marks a tier-1 request as answered, so a late onAdLoaded from this source is stopped
            // by the getAndSet check.
            loadingFlag.set(true)
        }

        AdStatsRecorder.recordFailedToLoad(adRequest.adId, placementId, timeoutMs)
    }

    override fun onAdClicked() {
        listener?.onAdClicked()

        // The click is counted with this source's loadParams, which may be null.
        AdStatsRecorder.recordClick(context, placementId, loadParams)
    }
}
