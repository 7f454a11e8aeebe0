/*
 * Shows an already cached ad for a placement and reports what happens. displayAd looks up the
 * cached fill and checks that its adapter still reports it ready. It then either hands the fill to
 * showPlacementResult or asks the unavailability fallback handler for a replacement, and reports
 * no fill when none arrives. showPlacementResult refuses a second full-screen ad, evicts the
 * cached placement, then lets PlacementShow show the winner or try a fallback; private callbacks
 * emit the analytics and lifecycle events. Listeners on the shared executor drive the later
 * phases: banner first event with its timeout, show result, impression recording, close timeout
 * and automatic re-requests.
 */
package com.fyber.fairbid

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.BannerDisplayResult
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import java.util.Date
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.NoWhenBranchMatchedException

/**
 * Every future listener registered here runs on the injected executor, so the callbacks that
 * follow a show run there, not on the thread that called displayAd. mediateEndpointHandler is a
 * plain constructor parameter and is not stored.
 */
class DisplayManager(
    private val executor: ScheduledThreadPoolExecutor,
    private val adLifecycleEventStream: MediationEventHub,
    private val clockHelper: Utils.ClockHelper,
    private val analyticsReporter: MediationEventReporter,
    private val autoRequestController: AutoRequestController,
    private val mediationConfig: MediationConfig,
    private val impressionsStore: ImpressionsStore,
    private val placementsHandler: PlacementsHandler,
    private val expirationManager: ExpirationTracker,
    private val mediationManager: MediationManagerBase,
    mediateEndpointHandler: SdkInitializer,
    private val unavailabilityFallbackHandler: UnavailabilityFallbackHandler,
    private val onScreenAdTracker: OnScreenAdTracker,
    private val placementIdProvider: FetchCacheKeyPlacementIdProvider
) : DisplayCallbacks {

    /**
     * Adapts sendFallbackEvent to the four-argument shape that FallbackAttemptCallback takes; it
     * is built once per manager and shared by every displayAd call that goes to fallback.
     */
    private val onUnavailabilityFallbackAttempt: (NetworkModel, MediationRequest, AuctionData, FallbackInfo) -> Unit =
        { networkModel, mediationRequest, auctionData, winnerSource ->
            sendFallbackEvent(networkModel, mediationRequest, auctionData, winnerSource)
        }

    /**
     * The outcome is not returned; it leaves through lifecycle display events, analytics and the
     * listeners attached further down.
     */
    fun displayAd(adType: Constants.AdType, placementId: Int, showOptions: ShowOptions?) {

        // Taken before the cache lookup, so elapsed times measured later include the readiness
        // check and any fallback wait.
        val startTimeMillis = clockHelper.currentTimeMillis
        // Null means nothing is cached for this (adType, placementId); a non-null value is later
        // cast to PlacementAdContext.
        val fill = placementsHandler.getAuditResultImmediately(adType, placementId)

        // A fill counts only if it has a network result and its adapter answers isReady with true
        // right now. A null adapter makes the ?. call yield null, and null == true is false, so
        // that case counts as no fill too.
        val hasFill = if (fill != null) {
            val networkResult = (fill as PlacementAdContext).networkResult

            if (networkResult != null) {
                val adapter = networkResult.networkAdapter
                Logger.debug("DisplayManager - there is a fill for ($adType, $placementId) from ${adapter?.marketingName} - checking its current availability")

                // For shared instances the adapter may know the ad under another placement id, so
                // the provider maps the model and this placement id to the id used in the
                // readiness query.
                val isImmediateNetworkReady = adapter?.isReady(
                    adType,
                    networkResult.networkModel.instanceId,
                    placementIdProvider.placementIdForSharedInstances(networkResult.networkModel, placementId)
                ) == true

                Logger.debug("DisplayManager - the fill for  ($adType, $placementId) from ${networkResult.networkAdapter?.marketingName} - is ${if (isImmediateNetworkReady) "valid" else "not valid anymore"}")

                isImmediateNetworkReady
            } else {
                false
            }
        } else {
            false
        }

        if (hasFill) {
            // The !! cannot fail here, because hasFill is only true inside the fill != null
            // branch.
            showPlacementResult(fill!!, startTimeMillis, showOptions, null)
        } else {
            Logger.debug("DisplayManager - There is no fill available for ($adType, $placementId)")

            // Both callbacks are built before checking for a fallback placement, because the
            // no-fallback path at the end also finishes through requestResultConsumer.
            val fallbackAttemptCallback = FallbackAttemptCallback(onUnavailabilityFallbackAttempt)
            // Receives a fallback result to show, or null when nothing could be shown. In the null
            // case the stale fill, if there was one, supplies the mediation request that is
            // reported, so its session id stays attached to the failure.
            val requestResultConsumer = RequestResultConsumer { result ->
                var originalReq = fill

                if (result != null) {
                    showPlacementResult(result, startTimeMillis, showOptions, null)
                } else {
                    // The DUMMY_PLACEMENT sentinel is mapped to null, so the message can tell an
                    // unknown placement apart from a known placement without fill.
                    val placement = placementsHandler.getPlacementForId(placementId)
                        .takeIf { it != Placement.DUMMY_PLACEMENT }
                    val errorMessage =
                        if (placement == null) "Placement does not exist" else "There's no fill for ths placement"

                    Logger.error(errorMessage)
                    val displayResult = DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.NOT_READY,
                            errorMessage,
                            RequestFailure.UNAVAILABLE
                        )
                    )
                    // When there was no cached fill, a new MediationRequest is built so the events
                    // still carry adType and placementId; its mediationSessionId is then used for
                    // the no-fill event.
                    val createdMediationRequest = (originalReq as PlacementAdContext?)?.mediationRequest
                        ?: MediationRequest(adType, placementId)

                    adLifecycleEventStream.sendDisplayEvent(
                        createdMediationRequest,
                        displayResult,
                        placement,
                        originalReq
                    )

                    // A show attempt is counted even though nothing is shown, so no-fill shows
                    // appear in the attempt figures next to the SHOW_FAILURE_NO_FILL event sent
                    // just after.
                    analyticsReporter.trackShowAttempt(
                        createdMediationRequest.adType,
                        createdMediationRequest.placementId,
                        createdMediationRequest
                    )
                    sendNoFillEvent(
                        createdMediationRequest.mediationSessionId,
                        adType, placementId
                    )
                }
            }

            // The lookup goes through the fallback handler's own PlacementsHandler and also
            // requires the same ad type, so a placement id configured for another format calls the
            // consumer with null instead.
            val fallbackPlacement = unavailabilityFallbackHandler.placementsHandler.getPlacementForId(placementId)
                .takeIf { it != Placement.DUMMY_PLACEMENT && it.adType == adType }

            if (fallbackPlacement != null) {
                val defaultAdUnit = fallbackPlacement.defaultAdUnit
                // Falls back to FallbackModeDefaults.ON_SHOW when the ad unit configuration has no
                // fallback_mode_on_show entry.
                val fallbackMode = defaultAdUnit.configuration.get("fallback_mode_on_show", FallbackModeDefaults.ON_SHOW)

                // order in which the fallback sources are tried for the configured mode
                val fallbackOrder = when (fallbackMode.ordinal) {
                    // Branches on the mode's ordinal: 0 tries waterfall then exchange, 1 the
                    // reverse, 3 only price, and 2 and 4 give an empty order. Any other ordinal
                    // throws NoWhenBranchMatchedException, so reordering that enum changes which
                    // branch runs.
                    0 -> listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                    1 -> listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                    2 -> emptyList()
                    3 -> listOf(FallbackMode.PRICE)
                    4 -> emptyList()
                    else -> throw NoWhenBranchMatchedException()
                }

                // The handler reports each source it tries through fallbackAttemptCallback, which
                // ends in sendFallbackEvent. It finishes through requestResultConsumer, which
                // shows the result or reports no fill.
                unavailabilityFallbackHandler.attemptFallback(
                    startTimeMillis,
                    fallbackPlacement,
                    defaultAdUnit,
                    fallbackOrder,
                    fallbackAttemptCallback,
                    requestResultConsumer
                )
            } else {
                // No matching fallback placement, so the no-fill reporting runs at once on the
                // caller's thread.
                requestResultConsumer.onResult(null)
            }
        }
    }

    /**
     * When the mediation future completes, handleMediationResult runs on the executor with either
     * the result or the throwable, so the caller never blocks on mediation.
     */
    fun listenForMediationResult(
        request: MediationRequest,
        future: SettableFuture<PlacementRequestResult>,
        displayResultListener: DisplayResultListener?,
        errorCallback: ErrorCallback,
        startTimeMillis: Long
    ) {
        future.addListener({ re, e ->
            handleMediationResult(
                errorCallback,
                request,
                startTimeMillis,
                displayResultListener,
                re,
                e
            )
        }, executor)
    }

    /**
     * Shows a result that is already available. displayResultListener is null when displayAd calls
     * this and set when a mediation future delivers the result. re must be a PlacementAdContext,
     * or the cast throws ClassCastException.
     */
    fun showPlacementResult(
        re: PlacementRequestResult,
        startTimeMillis: Long,
        showOptions: ShowOptions?,
        displayResultListener: DisplayResultListener?
    ) {
        val adContext = re as PlacementAdContext
        val placementId = adContext.placement.id
        val adType = adContext.placement.adType

        // One PlacementShow per call; it carries the start time and options and owns the
        // forwarding display that every callback below receives.
        val placementShow = PlacementShow(
            re,
            startTimeMillis,
            clockHelper,
            executor,
            placementIdProvider,
            showOptions
        )

        // Only full-screen types are checked, so a banner show continues even while a full-screen
        // ad is on screen.
        if (adType.isFullScreenAd) {
            val concurrentFullscreenAd = onScreenAdTracker.onScreenFullscreenPlacementId()

            if (concurrentFullscreenAd != null) {
                // The tracker supplies the placement id already on screen and a message; both go
                // into the failure event.
                val (concurrentPlacementId, message) = concurrentFullscreenAd
                // age here is expiryOffset minus the show start; for example, expiryOffset 1,500
                // and a start of 1,000 give 500.
                val age = adContext.expiryOffset - startTimeMillis

                val event = analyticsReporter.applyAutoRequestingFlag(
                    analyticsReporter.eventFactory.create(AnalyticsEventType.SHOW_FAILURE_CONCURRENT_AD_SHOWN),
                    placementShow.adType(),
                    placementShow.placementId()
                )
                val showEvent = MediationEventReporter.addPlacementShowInfo(event, placementShow)
                showEvent.customParams["age"] = age
                event.customParams["concurrent_placement_id"] = concurrentPlacementId
                event.customParams["error_message"] = message
                // After the event is submitted and CONCURRENT_AD_SHOWN is published, the method
                // returns before removeCachedPlacement, so the fill stays cached for a later show.
                EventSubmitter.submit(analyticsReporter.eventSender, event, "event", event, false)

                adLifecycleEventStream.sendDisplayEvent(
                    adContext.mediationRequest,
                    DisplayResult.CONCURRENT_AD_SHOWN,
                    adContext.placement,
                    re
                )

                return
            }
        }

        // Evicting before the show starts means a second displayAd for this placement finds no
        // fill and takes the fallback path instead of reusing this ad.
        placementsHandler.removeCachedPlacement(placementId, adType)
        val request = adContext.mediationRequest
        Logger.info("DisplayManager - got placement request result")

        // Banners are not counted as show attempts at this point.
        if (adType != Constants.AdType.BANNER) {
            analyticsReporter.trackShowAttempt(adType, placementId, request)
        }

        // The display timeout in seconds comes from the per-type SDK configuration, with a default
        // of 10. Types other than interstitial and rewarded get -1, which is passed to
        // PlacementShow as it is.
        val timeoutSeconds = when (adType) {
            Constants.AdType.INTERSTITIAL -> mediationConfig.sdkConfiguration.interstitialConfig()
                .get("display_timeout", 10)
                .toInt()
            Constants.AdType.REWARDED -> mediationConfig.sdkConfiguration.rewardedConfig()
                .get("display_timeout", 10)
                .toInt()
            else -> -1
        }

        // The lambdas below bind this call's request, result and PlacementShow, so PlacementShow
        // can call back into DisplayManager without holding it. This one runs onWillShow once the
        // show request has reached the adapter.
        val showRequestWithPlacementHasBeenSentToAdapter = {
            onWillShow(
                re,
                request,
                placementShow
            )
        }

        val fallbackAttemptAction: (NetworkModel, AuctionData, ShowRequestType) -> Unit =
            { networkModel, auctionData, showSource ->
                this.onFallbackAttempt(placementShow, networkModel, auctionData, showSource)
            }

        // Calls onShowAttempt with the forwarding display, the adapter's display and the winner,
        // plus the values of this call.
        val onShowAttest = { placementAdDisplay: ForwardingAdDisplay, networkAdDisplay: AdDisplay, winner: NetworkResult ->
            onShowAttempt(
                adType,
                placementShow,
                request,
                placementId,
                re,
                placementAdDisplay,
                networkAdDisplay,
                winner,
                displayResultListener
            )
        }

        val onFailToShowRequestWinner = { show: PlacementShow, displayResult: DisplayResult ->
            this.onFailToShowRequestWinner(re, show, displayResult)
        }

        val onShowError = { displayResult: DisplayResult ->
            this.onShowError(
                request,
                adType,
                placementShow,
                re,
                placementId,
                displayResultListener,
                displayResult
            )
        }

        val mediationRequest = adContext.mediationRequest
        val winner = adContext.networkResult

        // the mediation request has a results, use request winner
        if (winner != null) {
            Logger.info("PlacementShow - the placement request has a winner")

            // Starts the display on the winner and returns the adapter-side AdDisplay, which is
            // then handed to watchDisplay together with the failure, fallback and error callbacks.
            val adDisplay = placementShow.trackDisplay(
                winner,
                placementId,
                timeoutSeconds,
                showRequestWithPlacementHasBeenSentToAdapter
            )
            placementShow.watchDisplay(
                adDisplay,
                placementId,
                timeoutSeconds,
                mediationRequest,
                placementShow.currentMode,
                showRequestWithPlacementHasBeenSentToAdapter,
                onFailToShowRequestWinner,
                fallbackAttemptAction,
                onShowError
            )

            // Listeners attach to the PlacementShow's forwarding display, not to the adapter
            // display returned by trackDisplay.
            onShowAttest(placementShow.placementAdDisplay, adDisplay, winner)

            return
        }

        // there is no result, try going to fallback
        if (!mediationRequest.isCancelled) {
            // Without a winner, fallback is tried only when the request is not cancelled. A
            // cancelled request ends here with no event and no listener call.
            placementShow.tryFallback(
                mediationRequest,
                placementId,
                showRequestWithPlacementHasBeenSentToAdapter,
                fallbackAttemptAction,
                null,
                timeoutSeconds,
                onShowError
            )
        }
    }

    /**
     * Wraps the first-event future in one that fails after 5 seconds; onDisplayTimeout turns that
     * failure into a TIMEOUT banner result published on the same display event stream.
     */
    fun listenForFirstEventTimeout(zp1: ForwardingAdDisplay) {
        // fail the display if no first event arrives within 5 seconds
        FutureUtils.addTimeoutFailOnTimeout(
            zp1.displayEventStream.firstEventFuture,
            executor,
            5L,
            TimeUnit.SECONDS
        ).addListener({ result, error ->
            onDisplayTimeout(
                zp1,
                result,
                error
            )
        }, executor)
    }

    /**
     * Called only for banners, from onShowAttempt.
     */
    fun listenForFirstEvent(
        req: PlacementShow,
        placementDisplay: ForwardingAdDisplay,
        callback: DisplayResultListener?,
        networkAdDisplay: AdDisplay
    ) {
        // The timeout is armed before the result listener is attached; both watch the same
        // firstEventFuture.
        listenForFirstEventTimeout(placementDisplay)
        placementDisplay.displayEventStream.firstEventFuture.addListener(
            { result, error ->
                notifyFirstEvent(
                    req,
                    placementDisplay,
                    callback,
                    networkAdDisplay,
                    result,
                    error
                )
            }, executor
        )
    }


    /**
     * The placementsHandler parameter shadows the field, and onShowResult uses the one passed in.
     */
    fun listenForShowResult(
        placementsHandler: PlacementsHandler,
        request: MediationRequest,
        zp1: ForwardingAdDisplay,
        adType: Constants.AdType,
        placementId: Int
    ) {
        zp1.showResultFuture().addListener({ res, e ->
            onShowResult(
                e,
                request,
                placementId,
                adType,
                res,
                zp1,
                placementsHandler
            )
        }, executor)
    }

    /**
     * Once the forwarding display reports whether the ad was displayed, onAdDisplayed records the
     * impression and, for banner refreshes, the refresh analytics.
     */
    fun addAdDisplayedListener(
        zp1: ForwardingAdDisplay,
        result: NetworkResult,
        placementId: Int,
        request: MediationRequest,
        adType: Constants.AdType,
        re: PlacementRequestResult
    ) {
        zp1.adDisplayedListener
            .addListener({ res, error -> onAdDisplayed(request, placementId, adType, result, res, error, re) }, executor)
    }

    /**
     * When shouldRequestInImpressionPhase is true, the automatic re-request waits until the
     * tracker reports the ad on screen; otherwise it is issued at once. mediationManager must be a
     * MediationManager, or the cast throws.
     */
    fun notifyAdShown(request: MediationRequest, shouldRequestInImpressionPhase: Boolean) {
        if (shouldRequestInImpressionPhase) {
            onScreenAdTracker.runOnAdOnScreen { (mediationManager as MediationManager).requestAutomatically(request) }
        } else {
            (mediationManager as MediationManager).requestAutomatically(request)
        }
    }

    /**
     * When the adapter's close future completes, with either a value or an error, onCloseTimeout
     * requests the given invalidated placements again.
     */
    fun listenForCloseTimeout(
        networkAdDisplay: AdDisplay, placementIds: Set<Int>, adType: Constants.AdType
    ) {
        networkAdDisplay.closeListener
            .addListener({ result, error ->
                onCloseTimeout(
                    error,
                    result,
                    placementIds,
                    adType
                )
            }, executor)
    }

    /**
     * The request params hold only the session id, the mapped ad type and the placement id; the
     * other three fields are null.
     */
    fun sendNoFillEvent(
        sessionId: String,
        adType: Constants.AdType,
        placementId: Int
    ) {
        val event = analyticsReporter.eventFactory.create(AnalyticsEventType.SHOW_FAILURE_NO_FILL)
        val annotatedEvent = analyticsReporter.applyAutoRequestingFlag(
            event,
            adType,
            placementId
        )
        annotatedEvent.requestParams = RequestParams(
            null,
            sessionId,
            AdTypeMapper.map(adType),
            placementId,
            null,
            null
        )
        EventSubmitter.submit(analyticsReporter.eventSender, annotatedEvent, "event", annotatedEvent, false)
    }

    /* [Callbacks methods] */

    private fun onWillShow(
        re: PlacementRequestResult,
        request: MediationRequest,
        req: PlacementShow
    ) {
        // Completes the expiration future of this result's auction with null once the show request
        // reaches the adapter. When no timer is registered for that auctionData, the ?. calls skip
        // it.
        expirationManager.expirationTimers[(re as PlacementAdContext).auctionData()]?.expirationFuture?.set(
            null
        )

        // do not send event to backend for refresh
        if (!request.isRefresh) {
            // Built from the PlacementShow, so the ad type, placement and auction data come from
            // the show in progress.
            val event = analyticsReporter.applyAutoRequestingFlag(
                analyticsReporter.eventFactory.create(AnalyticsEventType.SHOW_AD_INSTANCE_ATTEMPT),
                req.adType(),
                req.placementId()
            )
            MediationEventReporter.addPlacementShowInfo(event, req)
            MediationEventReporter.addPlacementShowDetails(event, req)
            event.auctionInfo = MediationEventReporter.auctionInfoOf(req.auctionData)
            EventSubmitter.submit(analyticsReporter.eventSender, event, "event", event, false)
        }
    }

    /**
     * Reports a fallback tried during a show. Unlike sendFallbackEvent, it takes the fallback
     * state from the cached result, the source from PlacementShow, and the eCPM from the
     * PlacementShow's current network result instead of the chosen model.
     */
    private fun onFallbackAttempt(
        request: PlacementShow,
        chosenNetwork: NetworkModel,
        chosenNetworkAuctionData: AuctionData,
        winnerSource: ShowRequestType,
    ) {
        val event = analyticsReporter.applyAutoRequestingFlag(
            analyticsReporter.eventFactory.create(AnalyticsEventType.SHOW_AD_FALLBACK_ATTEMPT),
            request.adType(),
            request.placementId()
        )
        val adContext = request.placementRequestResult as PlacementAdContext
        event.requestParams = MediationEventReporter.requestParamsOf(adContext.mediationRequest)
        event.networkInfo = MediationEventReporter.networkInfoOf(chosenNetwork)
        MediationEventReporter.addFallbackInfo(event, winnerSource, adContext.fallbackState)
        event.customParams["ecpm"] = MediationEventReporter.ecpmOf(request.currentNetworkResult)
        event.auctionInfo = MediationEventReporter.auctionInfoOf(chosenNetworkAuctionData)
        EventSubmitter.submit(analyticsReporter.eventSender, event, "event", event, false)
    }

    private fun onFailToShowRequestWinner(
        re: PlacementRequestResult,
        req: PlacementShow,
        displayResult: DisplayResult
    ) {
        val currentTime = clockHelper.currentTimeMillis

        val elapsedTime = currentTime - req.startTimeMillis
        // elapsedTime counts from the show start, while age is now minus expiryOffset; for
        // example, now 2,000 and expiryOffset 1,500 give 500.
        val age = currentTime - (re as PlacementAdContext).expiryOffset

        analyticsReporter.trackShowFailError(
            req,
            elapsedTime,
            age,
            displayResult.errorMessage
        )
    }

    private fun onShowError(
        request: MediationRequest,
        adType: Constants.AdType,
        placementShow: PlacementShow,
        re: PlacementRequestResult,
        placementId: Int,
        displayResultListener: DisplayResultListener?,
        displayResult: DisplayResult
    ) {
        // The display event is skipped only for banner refreshes; a non-refresh request or any
        // non-banner type publishes it.
        if (!request.isRefresh || adType != Constants.AdType.BANNER) {
            val shownResult = placementShow.placementRequestResult
            adLifecycleEventStream.sendDisplayEvent(
                request,
                displayResult,
                (shownResult as PlacementAdContext).placement,
                shownResult
            )
        }

        // No-fill analytics go out only for non-banner types whose fetch failure is NO_FILL.
        if (displayResult.fetchFailure == RequestFailure.NO_FILL && adType != Constants.AdType.BANNER) {
            sendNoFillEvent((re as PlacementAdContext).mediationRequest.mediationSessionId, adType, placementId)
        }

        // No network display exists for an error, so the listener gets an empty AdDisplay built
        // here.
        if (displayResultListener != null) {
            val display = AdDisplay.newBuilder().build()
            displayResultListener.onDisplayResult(displayResult, placementShow, display)
        }
    }

    private fun onShowAttempt(
        adType: Constants.AdType,
        req: PlacementShow,
        request: MediationRequest,
        placementId: Int,
        re: PlacementRequestResult,
        placementDisplay: ForwardingAdDisplay,
        networkAdDisplay: AdDisplay,
        winner: NetworkResult,
        callback: DisplayResultListener?
    ) {
        // Only banners get the first-event listener and its timeout; every type gets the
        // show-result and displayed listeners below.
        if (adType == Constants.AdType.BANNER) {
            listenForFirstEvent(req, placementDisplay, callback, networkAdDisplay)
        }

        // PlacementShowAdRequest is published on the lifecycle stream before the show-result and
        // displayed listeners are attached.
        adLifecycleEventStream.eventStream.sendEvent(PlacementShowAdRequest(req, placementDisplay))
        listenForShowResult(
            placementsHandler,
            request,
            placementDisplay,
            adType,
            placementId
        )
        addAdDisplayedListener(
            placementDisplay,
            winner,
            placementId,
            request,
            adType,
            re
        )
    }

    /**
     * The error and the result are handled separately: if both are present, the error is reported
     * and the result is still shown.
     */
    private fun handleMediationResult(
        errorCallback: ErrorCallback,
        request: MediationRequest,
        startTimeMillis: Long,
        displayResultListener: DisplayResultListener?,
        re: PlacementRequestResult?,
        e: Throwable?
    ) {
        // errorCallback runs first, then the REQUEST_ERROR display event and the show attempt are
        // recorded.
        if (e != null) {
            Logger.error("DisplayManager - Mediation Failed", e)
            errorCallback.onError(e)

            // A throwable without a message is reported as Unknown.
            val errorMessage = e.message ?: "Unknown"
            val displayResult = DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.REQUEST_ERROR,
                    errorMessage,
                    RequestFailure.UNKNOWN
                )
            )
            adLifecycleEventStream.sendDisplayEvent(request, displayResult, null, null)
            analyticsReporter.trackShowAttempt(request.adType, request.placementId, request)
        }

        // A result with no error is shown without ShowOptions, passing on the listener from
        // listenForMediationResult.
        re?.let { showPlacementResult(it, startTimeMillis, null, displayResultListener) }
    }

    /**
     * Fallback event for the unavailability path of displayAd.
     */
    private fun sendFallbackEvent(
        chosenNetwork: NetworkModel,
        mediationRequest: MediationRequest,
        auctionData: AuctionData,
        fallbackInfo: FallbackInfo
    ) {
        val event = analyticsReporter.eventFactory.create(AnalyticsEventType.SHOW_AD_FALLBACK_ATTEMPT)
        val annotatedEvent = analyticsReporter.applyAutoRequestingFlag(
            event,
            mediationRequest.adType, mediationRequest.placementId
        )
        annotatedEvent.requestParams = MediationEventReporter.requestParamsOf(mediationRequest)

        val networkInfo = MediationEventReporter.networkInfoOf(chosenNetwork)
        annotatedEvent.networkInfo = networkInfo
        // The source is always REQUEST_WINNER here, whatever source the fallback handler tried.
        MediationEventReporter.addFallbackInfo(annotatedEvent, ShowRequestType.REQUEST_WINNER, fallbackInfo)

        // The eCPM comes straight from the chosen network model.
        val ecpm = chosenNetwork.ecpm
        annotatedEvent.customParams["ecpm"] = ecpm

        val adHeadersInfo = MediationEventReporter.auctionInfoOf(auctionData)
        annotatedEvent.auctionInfo = adHeadersInfo

        EventSubmitter.submit(analyticsReporter.eventSender, annotatedEvent, "event", annotatedEvent, false)
    }

    private fun notifyFirstEvent(
        req: PlacementShow,
        placementDisplay: ForwardingAdDisplay,
        callback: DisplayResultListener?,
        networkAdDisplay: AdDisplay,
        displayResult: DisplayResult?,
        error: Throwable?
    ) {
        // Only a non-null result reaches a non-null callback; a failed future delivers a null
        // result and is ignored.
        if (displayResult != null && callback != null) {
            callback.onDisplayResult(
                displayResult, req,
                networkAdDisplay
            )
        }
    }

    private fun onShowResult(
        error: Throwable?,
        mediationRequest: MediationRequest,
        placementId: Int,
        adType: Constants.AdType,
        res: Boolean?,
        placementDisplay: ForwardingAdDisplay,
        placementsHandler: PlacementsHandler
    ) {
        // A null or false result counts as not shown. The close timeout and the immediate
        // re-request depend on this, but invalidated fills are cleared in both cases.
        val adWasShown = true == res

        if (adWasShown) {
            if (adType.isFullScreenAd) {
                // The close timeout defaults to 300 seconds per type; other full-screen types get
                // -1.
                val closeTimeoutSeconds = when (adType) {
                    Constants.AdType.INTERSTITIAL -> mediationConfig.sdkConfiguration.interstitialConfig().get(
                        "close_timeout",
                        300
                    ).toInt()
                    Constants.AdType.REWARDED -> mediationConfig.sdkConfiguration.rewardedConfig().get(
                        "close_timeout",
                        300
                    ).toInt()
                    else -> -1
                }.toLong()

                Logger.debug(
                    "DisplayManager - " + adType.placementType +
                            " ad was shown, adding a close timeout of $closeTimeoutSeconds seconds."
                )

                // Makes closeListener fail if the ad is not closed in time. The listener added in
                // listenForCloseTimeout fires on either outcome.
                FutureUtils.addTimeoutFailOnTimeout(
                    placementDisplay.closeListener, executor,
                    closeTimeoutSeconds, TimeUnit.SECONDS
                )
            }
        }

        // Removes the fills invalidated by this show and tells the manager. The returned set is
        // what onCloseTimeout re-requests later.
        val fillHashesAndPlacements = placementsHandler.removeInvalidatedFills(adType)
        (mediationManager as MediationManager).notifyInvalidatedFills(fillHashesAndPlacements, adType)

        // Banners and test suite requests skip the close re-request and automatic requesting.
        if (adType == Constants.AdType.BANNER || mediationRequest.isTestSuiteRequest) {
            return
        }

        listenForCloseTimeout(placementDisplay, fillHashesAndPlacements, adType)

        // Whether the ad was shown decides if the automatic request waits for the on-screen phase.
        if (autoRequestController.isAutoRequestEnabled(placementId)) {
            notifyAdShown(mediationRequest, adWasShown)
        }
    }

    /**
     * Both outcome arguments are ignored, so a normal close and a timeout failure lead to the same
     * re-request.
     */
    private fun onCloseTimeout(
        error: Throwable?,
        closeEvent: Boolean?,
        placementIds: Set<Int>,
        adType: Constants.AdType
    ) {
        (mediationManager as MediationManager).requestInvalidatedFills(placementIds, adType)
    }

    private fun onDisplayTimeout(
        adPlacementDisplay: AdDisplay,
        displayResult: DisplayResult?,
        error: Throwable?,
    ) {
        // Acts only when the timed future failed; a first event that arrives in time leaves the
        // stream as it is.
        if (FutureUtils.failedWithError(error)) {
            val timeoutError = DisplayResult.Error(
                DisplayResult.ErrorType.TIMEOUT,
                "An unknown error occurred - the ad failed to show",
                RequestFailure.INTERNAL
            )
            adPlacementDisplay.displayEventStream.sendEvent(BannerDisplayResult(timeoutError))
        }
    }


    /**
     * Records one past_impressions row per displayed ad, then for banner refreshes submits
     * BANNER_REFRESH_SUCCESS.
     */
    private fun onAdDisplayed(
        req: MediationRequest,
        placementId: Int,
        adType: Constants.AdType,
        winner: NetworkResult,
        res: Boolean?,
        error: Throwable?,
        re: PlacementRequestResult
    ) {
        // Nothing happens unless the display reported true; the error argument is not examined.
        if (res != true) {
            return
        }

        val networkModel = winner.networkModel
        // Locks on the store object, so each insert opens, writes and closes the writable database
        // without another thread in the same block.
        val insertedRow = synchronized(impressionsStore) {
            var database: SQLiteDatabase? = null
            try {
                database = impressionsStore.databaseHelper.writableDatabase
                val values = ContentValues()
                values.put("placement_id", placementId)
                values.put("ad_unit_id", networkModel.adUnitId)
                values.put("network_id", networkModel.networkId)
                // Stored in epoch seconds, truncated; for example, 12,345 ms becomes 12.
                values.put("timestamp", Date().time / 1000L)
                // insert returns the new row id, or -1 on failure; the caught exceptions also map
                // to -1.
                database.insert("past_impressions", null, values)
            } catch (e: SQLiteException) {
                Logger.error("SQLiteException when inserting in the database", e)
                -1L
            } catch (e: RuntimeException) {
                Logger.error("RuntimeException when inserting in the database", e)
                -1L
            } finally {
                database?.close()
            }
        }
        // Only a positive row id marks the impression store as updated on the request.
        req.setImpressionStoreUpdated(insertedRow > 0L)

        // Refresh success is reported only for banner requests that are refreshes.
        if (req.isRefresh && Constants.AdType.BANNER == adType) {
            val sessionEvent =
                analyticsReporter.eventFactory.create(AnalyticsEventType.BANNER_REFRESH_SUCCESS)
            val annotatedEvent = analyticsReporter.applyAutoRequestingFlag(
                sessionEvent,
                req.adType,
                req.placementId
            )

            annotatedEvent.requestParams = MediationEventReporter.requestParamsOf(req)

            val networkInfo = MediationEventReporter.networkInfoOf(winner.networkModel)
            annotatedEvent.networkInfo = networkInfo

            val adContext = re as PlacementAdContext
            val adHeadersInfo = MediationEventReporter.auctionInfoOf(adContext.auctionData())
            annotatedEvent.auctionInfo = adHeadersInfo

            val refreshInterval = req.bannerRefreshInterval
            annotatedEvent.customParams["refresh_interval"] = refreshInterval

            val ecpm = MediationEventReporter.ecpmOf(winner)
            annotatedEvent.customParams["ecpm"] = ecpm

            val userId = analyticsReporter.user.userId
            annotatedEvent.customParams["user_id"] = userId

            val info = adContext.fallbackState
            // Without fallback state, the event reports fallback false and null name and reason.
            annotatedEvent.customParams["fallback"] = info?.isFallback ?: false
            annotatedEvent.customParams["fallback_name"] = info?.fallbackName
            annotatedEvent.customParams["fallback_reason"] = info?.fallbackReason?.description
            EventSubmitter.submit(analyticsReporter.eventSender, annotatedEvent, "event", annotatedEvent, false)
        }
    }
}
