/*
 * Keeps one banner view per placement and decides, for each show call, whether to create a banner,
 * recreate it, move it to a new position or container, or refuse. Three concurrent maps hold the
 * state: live banners by placement, the placement occupying each location key, and the last show
 * request confirmed as displayed. A location is keyed by the container's hash code when a
 * container is given, and by the position value otherwise, and the same rule is used when keys are
 * added and removed. Show-request events from the lifecycle hub are handled on the background
 * executor and fill the displayed map once the ad reports it was shown.
 */
package com.fyber.fairbid

import android.app.Activity
import android.view.View
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.lifecycle.BannerDisplayResult
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Entry point for banner related ad events
 */
internal class BannerController(
    private val adLifecycleEventStream: MediationEventHub,
    private val analyticsReporter: MediationEventReporter,
    private val executorService: ScheduledThreadPoolExecutor,
    private val mainThreadExecutorService: HandlerExecutorService,
    screenUtils: ScreenUtils,
    private val activityProvider: ContextReference
) : AdShower {

    /**
     * Registers for lifecycle events as soon as the controller is built, so that show requests are
     * observed from the start.
     */
    init {
        subscribeToEvents()
    }

    /**
     * Holds the live banner view for each placement id; showBanner replaces the entry when it
     * creates or recreates a view, and destroyBanner removes it.
     */
    private val bannersByPlacementId = ConcurrentHashMap<Int, BannerView2>()
    /**
     * Maps a location key (a container hash code or a position value) to the placement currently
     * shown there; showBanner uses it to refuse or skip a show when another banner holds the spot.
     */
    private val placementIdByLocation = ConcurrentHashMap<Int, Int>()
    /**
     * Holds the last show request per placement whose displayed listener reported true. It is
     * attached to the BannerRequest sent after a banner is made visible, and is null until a
     * display has been recorded.
     */
    private val displayedAdsByPlacementId = ConcurrentHashMap<Int, PlacementShowAdRequest>()

    /**
     * Waits for the display outcome without blocking: the callback runs on the background executor
     * and passes the result to onAdDisplayedResult.
     */
    fun awaitAdDisplayed(showRequest: PlacementShowAdRequest) {
        showRequest.adDisplay.adDisplayedListener.addListener(
            { value, error -> onAdDisplayedResult(showRequest, value, error) },
            executorService,
        )
    }

    override fun showBanner(
        activity: Activity,
        mediationRequest: MediationRequest,
        displayManager: DisplayCallbacks
    ) {
        val placementId = mediationRequest.placementId
        val bannerView = bannersByPlacementId[placementId]
        // Falls back to default options when the request has none, and stores them on the request
        // so that later reads of the request see the same object.
        val bannerOptions =
            mediationRequest.internalBannerOptions
                .let {
                    if (it != null) return@let it
                    InternalBannerOptions()
                        .also { options ->
                            mediationRequest
                                .internalBannerOptions = options
                        }
                }
        // Works out whether a banner already holds the requested location. When this placement's
        // own banner is pending destroy or hidden, the location is treated as free without
        // checking the map. Example: placement 7 asks for position key P while placement 5 is
        // mapped at P, which gives (true, 5). If placement 7 itself is visible at P, the result is
        // (true, 7).
        val (isBannerAlreadyAtLocation, existingPlacementThatExistsOnLocation) =
            if (bannerView != null && (bannerView.waitingDestroy.get() || bannerView.visibility != View.VISIBLE)) {
                Pair(
                    false,
                    null
                )
            } else if (bannerOptions.container != null) {
                if (placementIdByLocation.containsKey(bannerOptions.container.hashCode())) {
                    Pair(
                        true,
                        placementIdByLocation[bannerOptions.container.hashCode()]!!
                    )
                } else {
                    Pair(false, null)
                }
            } else if (placementIdByLocation.containsKey(bannerOptions.position)) {
                Pair(
                    true,
                    placementIdByLocation[bannerOptions.position]!!
                )
            } else {
                Pair(false, null)
            }

        // There is no usable banner for this placement, so the call either refuses because the
        // location is taken or builds a new banner.
        if (bannerView == null || bannerView.waitingDestroy.get()) {
            if (isBannerAlreadyAtLocation) {
                // The refusal is reported as a banner display error with CANCELED, and nothing is
                // created or registered.
                val error = DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    "There's already a banner (placement id - $existingPlacementThatExistsOnLocation) at this location. Please destroy it first.",
                    RequestFailure.CANCELED
                )
                adLifecycleEventStream.sendDisplayEvent(
                    mediationRequest,
                    BannerDisplayResult(error), null,
                    null
                )
                return
            }
            Logger.debug("BannerController - Creating a new banner ad")
            BannerView2(
                activity,
                placementId,
                mediationRequest,
                this,
                executorService,
                mainThreadExecutorService,
                displayManager,
                analyticsReporter,
                activityProvider,
                (SdkHolder.sdkServices.bannerSizeResolver.value as BannerSizeResolver)
            ).also {
                // Registers the view and its location key before showing it, so a later show call
                // for the same spot sees that spot as taken.
                bannersByPlacementId[placementId] = it
                val internalOptions = it.internalBannerOptions
                if (internalOptions.container != null) {
                    placementIdByLocation[internalOptions.container.hashCode()] = placementId
                } else {
                    placementIdByLocation[internalOptions.position] = placementId
                }
                val internalBannerOptions = it.internalBannerOptions
                // A supplied container is wrapped in BannerContainer; otherwise the banner is
                // shown through a DirectPopupContainer built from the same options.
                it.showInContainer(
                    activity,
                    internalBannerOptions.container?.let(::BannerContainer)
                        ?: DirectPopupContainer(internalBannerOptions)
                )
            }
            return
        }

        // Options that differ in more than position or container need a fresh view, so the old
        // view is destroyed under the same lock that destroyBanner uses and is then replaced.
        if (!bannerView.internalBannerOptions.equalsExceptPositionOrContainer(bannerOptions)) {
            synchronized(this) {
                // Passing null as the failure makes destroyBanner call handleLoadCompleted(true).
                destroyBanner(placementId, null)
            }
            Logger.debug("BannerController - Creating a new banner ad")
            BannerView2(
                activity,
                placementId,
                mediationRequest,
                this,
                executorService,
                mainThreadExecutorService,
                displayManager,
                analyticsReporter,
                activityProvider,
                (SdkHolder.sdkServices.bannerSizeResolver.value as BannerSizeResolver)
            ).also {
                bannersByPlacementId[placementId] = it
                val internalOptions = it.internalBannerOptions
                if (internalOptions.container != null) {
                    placementIdByLocation[internalOptions.container.hashCode()] = placementId
                } else {
                    placementIdByLocation[internalOptions.position] = placementId
                }
                val internalBannerOptions = it.internalBannerOptions
                it.showInContainer(
                    activity,
                    internalBannerOptions.container?.let(::BannerContainer)
                        ?: DirectPopupContainer(internalBannerOptions)
                )
            }
            return
        } else if (isBannerAlreadyAtLocation) {
            Logger.debug("BannerController - can't swap views now, banner (placement id - $existingPlacementThatExistsOnLocation) is currently using it")
            return
        } else if (!bannerView.loadedFuture.isDone) {
            Logger.warn("BannerController - can't swap views now, banner (placement id - $existingPlacementThatExistsOnLocation) is not yet loaded")
            return
        }

        Logger.debug("BannerController - swapping views")
        // Captured before the update so that the previous location key can be dropped if the
        // update succeeds.
        val oldOptions = bannerView.internalBannerOptions
        val didUpdate = bannerView.updateBannerOptions(
            bannerOptions,
            bannerOptions.container?.let(::BannerContainer)
                ?: DirectPopupContainer(bannerOptions)
        )

        // On success, the old location key is removed and the new one is registered with the same
        // key rule. On failure, the maps are left unchanged and the banner is still made visible
        // below.
        if (didUpdate) {
            // remove 'old' position if needed
            removeBannerLocation(oldOptions)
            bannersByPlacementId[placementId] = bannerView
            bannerView.internalBannerOptions.also {
                if (it.container != null) {
                    placementIdByLocation[it.container.hashCode()] = placementId
                } else {
                    placementIdByLocation[it.position] = placementId
                }
            }
        }

        // The BannerRequest carries the last confirmed show request for the placement, which is
        // null if none has been recorded.
        bannerView.makeVisible()
        adLifecycleEventStream.bannerEventStream.sendEvent(
            BannerRequest(
                mediationRequest.placementId,
                mediationRequest.adUnitId,
                mediationRequest.requestId,
                displayedAdsByPlacementId[placementId]
            )
        )
    }

    /**
     * Removes the banner from the map, but only the call that flips waitingDestroy from false to
     * true cancels its requests and frees its location, so repeated calls clean up once.
     * handleLoadCompleted receives false only for NO_FILL; null or any other failure gives true.
     */
    @Synchronized
    fun destroyBanner(placementId: Int, requestFailure: RequestFailure?) {
        bannersByPlacementId.remove(placementId)?.takeIf {
            it.waitingDestroy.compareAndSet(false, true)
        }?.also {
            it.mediationRequest.setCancelled(true)
            it.refreshRequest?.setCancelled(true)
        }?.apply {
            // remove it from lookup
            removeBannerLocation(internalBannerOptions)

            handleLoadCompleted(requestFailure != RequestFailure.NO_FILL)
        }
    }

    /**
     * Uses the same key rule as registration, so a container banner frees its hash-code key and a
     * positioned banner frees its position key.
     */
    fun removeBannerLocation(options: InternalBannerOptions) {
        if (options.container != null) {
            placementIdByLocation.remove(options.container.hashCode())
        } else {
            placementIdByLocation.remove(options.position)
        }
    }

    fun subscribeToEvents() {
        adLifecycleEventStream.addEventListener(
            { event -> dispatchBannerEvent(event) },
            executorService,
        )
    }

    private fun onAdDisplayedResult(
        showRequest: PlacementShowAdRequest,
        value: Boolean?,
        error: Throwable?,
    ) {
        // Only a confirmed display is stored; false, null or an error leaves any earlier request
        // for the placement unchanged.
        if (value == true) {
            displayedAdsByPlacementId[showRequest.mediationRequest.placementId] = showRequest
        }
    }

    private fun dispatchBannerEvent(event: AdEvent) {
        // Only banner-typed show requests are tracked, and every other event is ignored.
        val bannerEvent = event.takeIf { it.adType == Constants.AdType.BANNER }
        if (bannerEvent is PlacementShowAdRequest) {
            awaitAdDisplayed(bannerEvent)
        }
    }
}
