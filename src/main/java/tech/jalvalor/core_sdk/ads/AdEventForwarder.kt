/*
 * Relays one SSP's ad events for a placement back into the waterfall and on to the caller's
 * listener. A load success only counts once per shared loadedFlag, and it then fires retryCallback
 * when fallback is allowed. A load failure goes to AdWaterfallLoader: unit name "13" takes
 * onNoFill, and any other unit goes to onSspFailed (only when t is 1) and then to loadIfReady.
 * Every failure is recorded in AdStatsRecorder. Display and click events are recorded and
 * forwarded. Dismissal and show failure may start a fresh load before the listener is told.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdReturnedTracker

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.core.FrequencyCapper
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Most constructor values are not used here directly but are passed unchanged into the
 * AdWaterfallLoader calls, so all the forwarders of one request share the same loadedFlag and
 * retryCallback.
 */
class AdEventForwarder(
    private val placementId: String,
    private val adConfig: AdMetadata,
    private val adUnitName: String,
    private val allowFallback: Boolean,
    private val retryCallback: () -> Unit,
    private val loadedFlag: AtomicBoolean,
    private val adUnit: AdUnitInfo,
    private val loadStartTime: Long,
    private val context: Context,
    private val downstreamListener: CrackleAdListener?,
    private val bidPrice: Double,
    private val priority: Int,
    private val retryCount: Int,
    private val timeoutMs: Int,
    private val isBidding: Boolean,
    private val sessionId: String,
    private val sequence: Int,
    private val trackingInfo: BidInfo?
) : CrackleAdListener {

    /**
     * The SSP has cached the ad (SdkCore.cacheAd). Only the first of the result and its timeout moves the
     * request on: a request waiting for the ad (replace mode) then takes it from the cache.
     */
    override fun onAdLoaded(price: Double) {
        // If the placement already has a returned ad, the flag is left untouched. Otherwise
        // getAndSet lets only the caller that flips it from false to true go on, so a second
        // success, or a success after a t == 1 failure, returns here.
        if (AdReturnedTracker.isAdReturned(placementId) || loadedFlag.getAndSet(true)) return
        if (allowFallback) retryCallback()
    }

    override fun onAdFailedToLoad(error: AdsError) {
        // The literal unit name "13" is compared exactly. It takes the no-fill path, and every
        // other name takes the failure-and-readiness path below.
        if (adUnitName == "13") {
            AdWaterfallLoader.onNoFill(
                context,
                adUnit,
                placementId,
                downstreamListener,
                bidPrice,
                allowFallback,
                retryCallback,
                priority,
                retryCount,
                timeoutMs,
                0.0,
                adConfig,
                isBidding,
                sessionId,
                sequence,
                trackingInfo
            )
        } else {
            // Only units with t equal to 1 hand loadedFlag to onSspFailed. loadIfReady below runs
            // for every name other than "13", whatever t is.
            if (adUnit.t == 1) {
                AdWaterfallLoader.onSspFailed(
                    loadedFlag,
                    adUnitName,
                    context,
                    adUnit,
                    placementId,
                    downstreamListener,
                    bidPrice,
                    allowFallback,
                    retryCallback,
                    priority,
                    retryCount,
                    timeoutMs,
                    adConfig,
                    isBidding,
                    sessionId,
                    sequence,
                    trackingInfo
                )
            }

            AdWaterfallLoader.loadIfReady(
                context,
                adUnit,
                placementId,
                downstreamListener,
                bidPrice,
                allowFallback,
                retryCallback,
                priority,
                retryCount,
                timeoutMs,
                0.0,
                adConfig,
                isBidding,
                sessionId,
                sequence,
                trackingInfo
            )
        }
        // The flag is set after the waterfall calls, so onSspFailed sees its value from before
        // this failure. A later onAdLoaded on this forwarder then returns early.
        if (adUnit.t == 1) {
            loadedFlag.set(true)
        }
        // Recorded on both branches, using the unit's b value, its name and the load start time.
        AdStatsRecorder.recordFailedToLoad(adUnit.b, adUnitName, loadStartTime)
    }

    override fun onAdDisplayed() {
        // The impression is recorded before forwarding, so it counts even when downstreamListener
        // is null.
        FrequencyCapper.recordAdImpression(adUnit)
        downstreamListener?.onAdDisplayed()
    }

    override fun onAdClicked() {
        downstreamListener?.onAdClicked()
        // The click is forwarded first and then recorded; trackingInfo may be null and is passed
        // as is.
        AdStatsRecorder.recordClick(context, adUnitName, trackingInfo)
    }

    override fun onAdDismissed() {
        // When isCacheFull returns true, a new load with only context, unit, placement, listener
        // and bid price starts before the listener hears of the dismissal.
        if (AdCacheManager.isCacheFull(adUnit)) {
            AdWaterfallLoader.startLoad(
                context, adUnit, placementId, downstreamListener, bidPrice
            )
        }
        downstreamListener?.onAdDismissed()
    }

    override fun onAdFailedToShow(error: AdsError) {
        // This is the same reload rule as dismissal, applied before the error is forwarded.
        if (AdCacheManager.isCacheFull(adUnit)) {
            AdWaterfallLoader.startLoad(
                context, adUnit, placementId, downstreamListener, bidPrice
            )
        }
        downstreamListener?.onAdFailedToShow(error)
    }
}
