/*
 * Tracks which network ad instances are on screen and which full-screen placement is being shown,
 * driven by ad events and by listeners on each AdDisplay. A PlacementShowAdRequest reaching
 * onEvent calls registerForEvents, which attaches display and close listeners that run on
 * executorService. Those listeners add or remove the placement's fallbackNetworkModel in
 * adsOnScreen and move the full-screen state between SHOW_ATTEMPT, WAITING_CLOSE and
 * NOT_ON_SCREEN. Callbacks given to runOnAdOnScreen wait until an ad is added, then run once and
 * are cleared. Int.MIN_VALUE in the placement id means no full-screen placement is tracked, and
 * clears go through compareAndSet so only the matching placement can reset it.
 */
package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.AdEvent
import com.fyber.fairbid.AdTypeConfig
import com.fyber.fairbid.AuditRequest
import com.fyber.fairbid.BannerRequest
import com.fyber.fairbid.DisplayableMediationResult
import com.fyber.fairbid.FetchTimeoutException
import com.fyber.fairbid.FullscreenPlacementState
import com.fyber.fairbid.FullscreenPlacementStatus
import com.fyber.fairbid.MediationRequestCachedAd
import com.fyber.fairbid.PlacementAdContext
import com.fyber.fairbid.PlacementShow
import com.fyber.fairbid.PlacementShowAdRequest
import com.fyber.fairbid.addEventListener
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.display.NetworkModel
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ScheduledExecutorService

/**
 * Receives ad events about show attempts and close events
 * to keep track of which ads are on screen.
 * Allows running callbacks once an ad is on screen.
 */
class OnScreenAdTracker(
    val executorService: ScheduledExecutorService
) : EventStream.EventListener<AdEvent> {

    /**
     * Reassigned rather than mutated: += builds a new list, and the display listeners run a
     * snapshot of it and then reset it to empty.
     */
    private var onAdOnScreenCallbacks: List<() -> Unit> = emptyList()
    // Used to keep track of which ads are on screen
    private val adsOnScreen = CopyOnWriteArraySet<NetworkModel>()

    /**
     * Pairs an atomic placement id with a status; the id holds Int.MIN_VALUE while no full-screen
     * placement is tracked.
     */
    private val onScreenState = FullscreenPlacementState()

    fun isInstanceOnScreen(
        instanceId: String,
        adType: Constants.AdType,
        networkCanonicalName: String
    ): Boolean {
        // A match needs instance id, ad type and network name all equal, so the same instance id
        // under another ad type gives false.
        val isOnScreen = adsOnScreen.any {
            it.instanceId == instanceId && it.adType == adType && it.name == networkCanonicalName
        }
        Logger.debug("OnScreenAdTracker - isInstanceOnScreen? (instanceId: $instanceId, adType $adType) from networkToTrack: $networkCanonicalName -> $isOnScreen")
        return isOnScreen
    }

    /**
     * Returns null while the id is the Int.MIN_VALUE sentinel; otherwise returns the id with the
     * status name, for example 5 paired with the WAITING_CLOSE name.
     */
    fun onScreenFullscreenPlacementId(): Pair<Int, String>? {
        val id = onScreenState.placementId.get().takeIf { it != Int.MIN_VALUE }
        id?.let {
            val screenState = onScreenState.status
            return id to screenState.statusName
        }
        return null
    }

    /**
     *  Registers listeners on [adDisplay] for the displayed, failed to show
     *  and close events of [placementShow].
     */
    fun registerForEvents(placementShow: PlacementShow, adDisplay: AdDisplay) {
        registerDisplayListeners(placementShow, adDisplay)
        registerCloseListeners(placementShow, adDisplay)
    }

    /**
     *  Executes [onAdOnScreen] right away when there's at least one ad
     *  on screen, otherwise once an ad is reported on screen.
     */
    fun runOnAdOnScreen(onAdOnScreen: () -> Unit) {
        Logger.debug("OnScreenAdTracker - registering onAdOnScreen callback")
        // With an ad already on screen the callback runs at once on the caller's thread; otherwise
        // it is queued and later run on the executor by a display listener.
        if (adsOnScreen.isNotEmpty()) {
            onAdOnScreen.invoke()
        } else {
            onAdOnScreenCallbacks += onAdOnScreen
        }
    }

    override fun onEvent(event: AdEvent) {
        // Audit, config, cached-ad and banner-request events change nothing here.
        when (event) {
            is AuditRequest, is AdTypeConfig, is MediationRequestCachedAd -> Unit
            is BannerRequest -> Unit
            is PlacementShowAdRequest -> {
                registerForEvents(event.placementShow, event.adDisplay)
                // Listeners are registered for every ad type, but only full-screen types record
                // the placement id and SHOW_ATTEMPT.
                event.takeIf { it.adType.isFullScreenAd() }?.let { fullscreenAdShow ->
                    onScreenState.placementId.set(fullscreenAdShow.placementId)
                    onScreenState.status = FullscreenPlacementStatus.SHOW_ATTEMPT
                }
            }
            is DisplayableMediationResult -> {
                (event.callback as PlacementAdContext?)?.networkResult?.let { networkResult ->
                    adsOnScreen.remove(networkResult.networkModel)
                }
                // The compareAndSet only clears when this result's placement is still the tracked
                // one, so a result for placement 3 leaves placement 7's state alone.
                event.takeIf { it.adType.isFullScreenAd() }?.let { fullScreenAd ->
                    val placementId = fullScreenAd.placementId
                    val success = onScreenState.placementId.compareAndSet(placementId, Int.MIN_VALUE)
                    if (success) {
                        onScreenState.status = FullscreenPlacementStatus.NOT_ON_SCREEN
                    }
                }
            }
        }
    }

    /**
     * The first two listeners are attached for every ad type; the display event stream listener is
     * attached only for full-screen ads.
     */
    private fun registerDisplayListeners(
        placementShow: PlacementShow,
        display: AdDisplay
    ) {
        display.activityStarted.addListener(
            { _: String?, _: Throwable? ->
                placementShow.fallbackNetworkModel?.let { networkToTrack ->
                    Logger.debug("OnScreenAdTracker - activityStarted for (${networkToTrack.name}). Current ads on screen: ${adsOnScreen.map { it.instanceId }}")

                    // An activity start counts as on screen, even before any adDisplayed event
                    // arrives.
                    adsOnScreen.add(networkToTrack)

                    Logger.debug("OnScreenAdTracker - ads on screen for (${networkToTrack.name}) after activityStarted: ${adsOnScreen.map { it.instanceId }}")

                    Logger.debug("OnScreenAdTracker - running runOnAdOnScreenCallbacks callbacks for network ${networkToTrack.name}")
                    // Pending callbacks are flushed here as well as on a displayed event, so
                    // whichever signal comes first runs them.
                    onAdOnScreenCallbacks.toList().forEach {
                        it.invoke()
                    }
                    onAdOnScreenCallbacks = emptyList()
                }

                placementShow.takeIf { it.adType.isFullScreenAd() }?.let {
                    onScreenState.placementId.set(it.placementId)
                    // Activity start moves a full-screen placement straight to WAITING_CLOSE,
                    // overwriting any tracked id.
                    onScreenState.status = FullscreenPlacementStatus.WAITING_CLOSE
                }
            }, executorService
        )
        display.adDisplayedListener.addListener(
            { displayed: Boolean?, _: Throwable? ->
                placementShow.fallbackNetworkModel?.let { networkToTrack ->
                    Logger.debug("OnScreenAdTracker - adDisplayed event received for (${networkToTrack.name}) with status $displayed. Current ads on screen: ${adsOnScreen.map { it.instanceId }}")
                    Logger.debug("OnScreenAdTracker - networkToTrack before event: (${networkToTrack.name})")

                    // Only an explicit true adds the model; false and null both fall into the
                    // removal branch.
                    if (displayed == true) {
                        Logger.debug("OnScreenAdTracker - adding ${networkToTrack.instanceId} to ads on screen")
                        adsOnScreen.add(networkToTrack)

                        Logger.debug("OnScreenAdTracker - running runOnAdOnScreenCallbacks callbacks for network ${networkToTrack.name}")
                        onAdOnScreenCallbacks.toList().forEach {
                            it.invoke()
                        }
                        onAdOnScreenCallbacks = emptyList()
                    } else {
                        Logger.debug("OnScreenAdTracker - removing ${networkToTrack.instanceId} from ads on screen")
                        adsOnScreen.remove(networkToTrack)
                    }

                    Logger.debug("OnScreenAdTracker - networkToTrack after event: (${networkToTrack.name})")
                    Logger.debug("OnScreenAdTracker - ads on screen for (${networkToTrack.name}) after adDisplayedListener event with value $displayed: ${adsOnScreen.map { it.instanceId }}")
                }

                placementShow.takeIf { it.adType.isFullScreenAd() }?.let {
                    // Unlike the removal above, the full-screen state is reset only for an
                    // explicit false, not for null.
                    if (displayed == false) {
                        if (onScreenState.placementId.compareAndSet(it.placementId, Int.MIN_VALUE)) {
                            onScreenState.status = FullscreenPlacementStatus.NOT_ON_SCREEN
                        }
                    }
                }
            }, executorService
        )

        // the display event stream is only listened to for full-screen ads; includes receiving failure events
        placementShow.takeIf { it.adType.isFullScreenAd() }?.let { placementShow ->
            display.displayEventStream.addEventListener(executorService) { result: DisplayResult ->
                if (display.displayEventStream.eventsCount == 1) {
                    // This runs only when the stream holds exactly one event. Success sets
                    // WAITING_CLOSE, a TIMEOUT error clears the state if this placement is still
                    // tracked, and other errors leave it unchanged.
                    if (result.isSuccess()) {
                        onScreenState.placementId.set(placementShow.placementId)
                        onScreenState.status = FullscreenPlacementStatus.WAITING_CLOSE
                    } else if (result.error?.errorType == DisplayResult.ErrorType.TIMEOUT) {
                        if (onScreenState.placementId.compareAndSet(placementShow.placementId, Int.MIN_VALUE)) {
                            onScreenState.status = FullscreenPlacementStatus.NOT_ON_SCREEN
                        }
                    }
                }
            }
        }
    }

    /**
     * A close event removes the network model for any ad type and clears the full-screen state,
     * whatever its status value is.
     */
    private fun registerCloseListeners(
        placementShow: PlacementShow,
        display: AdDisplay
    ) {
        display.closeListener.addListener(
            { status: Boolean?, closeException: Throwable? ->
                placementShow.fallbackNetworkModel?.let { networkToTrack ->
                    adsOnScreen.remove(networkToTrack)
                    // The timeout may arrive directly or wrapped as the cause; it is only used to
                    // enrich the log line.
                    val timeoutException = (closeException as? FetchTimeoutException)
                        ?: (closeException?.cause as? FetchTimeoutException)
                    // For example, 3000 with MILLISECONDS yields "[timeout of 3000 MILLISECONDS]
                    // "; the trailing space keeps the log text spaced, and orEmpty gives an empty
                    // string when there was no timeout.
                    val timeoutInfo = timeoutException?.let {
                        "[timeout of ${it.timeoutMillis} ${it.timeUnit.name}] "
                    }.orEmpty()
                    Logger.debug("OnScreenAdTracker - close event ${timeoutInfo}received for (${networkToTrack.name}). Current ads on screen: ${adsOnScreen.map { it.instanceId }}. Removing ${networkToTrack.instanceId}")

                    adsOnScreen.remove(networkToTrack)
                    Logger.debug("OnScreenAdTracker - ads on screen for (${networkToTrack.name}) after close event: ${adsOnScreen.map { it.instanceId }}")
                }

                placementShow.takeIf { it.adType.isFullScreenAd() }?.let {
                    // Guarded like the other clears, so closing an older placement does not reset
                    // a newer one that is already tracked.
                    if (onScreenState.placementId.compareAndSet(it.placementId, Int.MIN_VALUE)) {
                        onScreenState.status = FullscreenPlacementStatus.NOT_ON_SCREEN
                    }
                }
            }, executorService
        )
        // banner results from the display event stream - only 'wasBannerDestroyed' removes the ad
        display.displayEventStream.addEventListener(executorService) { displayResult ->
            if (displayResult.isBannerResult) {
                // This listener is registered for every ad type, but it only acts on results that
                // report themselves as banner results.
                placementShow.fallbackNetworkModel?.let { networkToTrack ->
                    Logger.debug("OnScreenAdTracker - event $displayResult from display event stream received for (${networkToTrack.name}). Processing only if it's 'wasBannerDestroyed' -? ${displayResult.wasBannerDestroyed}")
                    // Other banner results, such as errors, leave the ad counted as on screen.
                    if (displayResult.wasBannerDestroyed) {
                        adsOnScreen.remove(networkToTrack)
                        Logger.debug("OnScreenAdTracker - ads on screen for (${networkToTrack.name}) after 'wasBannerDestroyed'' event: ${adsOnScreen.map { it.instanceId }}")
                    }
                    Logger.debug("OnScreenAdTracker - networkToTrack after event: (${networkToTrack.name})")
                }
            }
        }
    }

    companion object
}
