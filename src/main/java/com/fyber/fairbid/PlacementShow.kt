/*
 * Shows one placement's ad and, when the chosen network cannot display it, walks a chain of
 * fallbacks. At construction it ranks exchange against waterfall by price and turns the ad unit's
 * fallback_mode_on_show setting into an ordered mode list. showNetwork calls the adapter and arms
 * a display timeout for full-screen ads. watchDisplay listens to the display's activity, first
 * display event and displayed signal, and on failure in REQUEST_WINNER mode starts
 * fallbackAfterFailure once. tryFallback walks the mode list recursively and updates currentMode,
 * fallbackResult and fallbackTimestamp when it picks a fallback; trackDisplay binds whichever
 * display ends up tracked to displayHandle at most once.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.UUID
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Every member casts placementRequestResult to PlacementAdContext, so the object passed in must be
 * one or construction fails with a ClassCastException.
 */
internal class PlacementShow(
        val placementRequestResult: PlacementRequestResult,
        val startTimeMillis: Long,
        val clockHelper: Utils.ClockHelper,
        val executorService: ScheduledThreadPoolExecutor,
        val placementIdProvider: FetchCacheKeyPlacementIdProvider,
        val showOptions: ShowOptions?
) {

    private val sessionId = UUID.randomUUID().toString()

    /**
     * Handle given to callers; trackDisplay binds the tracked network display to it, and the
     * no-fill path sends its result on it directly.
     */
    val displayHandle = ForwardingAdDisplay()

    /**
     * Holds the clock time at which a display reported it was shown; reads and writes go through
     * the ThresholdProperty delegate.
     */
    var showSuccessTimestamp: Long by ThresholdProperty(this)

    /**
     * Starts as REQUEST_WINNER and switches to WATERFALL_FALLBACK or EXCHANGE_FALLBACK when
     * tryFallback picks a fallback; watchDisplay decides by its own mode argument, not by this
     * field.
     */
    var currentMode = ShowRequestType.REQUEST_WINNER

    /**
     * Starts as the request's own network result and is replaced by the picked fallback, so
     * getFallbackNetworkModel returns the fallback's model once one is chosen.
     */
    var fallbackResult: NetworkResult? =
            (placementRequestResult as PlacementAdContext).networkResult

    /**
     * Auction data paired with fallbackResult: starts from the request's resolved ad result and is
     * replaced by a clock timestamp or the exchange's latest auction data on fallback.
     */
    var fallbackTimestamp: AuctionData? =
            (placementRequestResult as PlacementAdContext).resolveAdResult()

    /**
     * Lets trackDisplay bind and register its listener only once, whichever callback reaches it
     * first.
     */
    val displayTrackingStarted = AtomicBoolean(false)

    /**
     * Price-ranked order used only by the PRICE mode.
     */
    val initialFallbackModes: List<FallbackMode>
    /**
     * Configured order walked by fallbackAfterFailure; empty when the setting is none of
     * WATERFALL, EXCHANGE or PRICE, so no fallback runs.
     */
    val fallbackModes: List<FallbackMode>

    init {
        val requestResult = (placementRequestResult as PlacementAdContext).fetchResult
        val auditResult = placementRequestResult.auditResult
        val networkModelWinner = auditResult?.winningResult?.networkModel
        // With an exchange bid of 2.5 and a winner priced 2.0, 2.5 - 2.0 >= 0 gives EXCHANGE then
        // WATERFALL, while a winner priced 3.0 flips the order. A tie favours the exchange, and a
        // missing winner counts as 0.0. Without a fetch result or an exchange price, only
        // WATERFALL is kept.
        initialFallbackModes = if (requestResult != null) {
            val exchangeBid = requestResult.exchangePrice()
            if (exchangeBid != null) {
                if (exchangeBid.toDouble() - (networkModelWinner?.pricingValue ?: 0.0) >= 0) {
                    listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                } else {
                    listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                }
            } else {
                listOf(FallbackMode.WATERFALL)
            }
        } else {
            listOf(FallbackMode.WATERFALL)
        }

        // The second argument is the default used when the ad unit settings lack the key.
        val fallbackEnvelope =
                placementRequestResult.adUnit.settings.get(
                        "fallback_mode_on_show",
                        FallbackModeDefaults.fallbackModeOnShow
                )

        // WATERFALL and EXCHANGE each put the other mode second; PRICE leaves the order to
        // initialFallbackModes at fallback time.
        fallbackModes = when (fallbackEnvelope) {
            FallbackMode.WATERFALL -> listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
            FallbackMode.EXCHANGE -> listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
            FallbackMode.PRICE -> listOf(FallbackMode.PRICE)
            else -> emptyList()
        }
    }

    fun getPlacementId(): Int {
        return (placementRequestResult as PlacementAdContext).placement.id
    }

    fun getAdType(): Constants.AdType? {
        return (placementRequestResult as PlacementAdContext).placement.adType
    }

    fun getFallbackNetworkModel(): NetworkModel? = fallbackResult?.networkModel

    /**
     * Only full-screen ads with a non-negative timeout are guarded, so a timeout of 0 expires at
     * once and a negative one never expires. If the show result future has not completed within
     * the timeout, DisplayResult(timeoutInSeconds) is sent on the display's event stream, where
     * watchDisplay's event listener tracks timeout results instead of falling back.
     */
    fun scheduleDisplayTimeout(
            selectedNetwork: NetworkModel,
            timeoutInSeconds: Int,
            display: AdDisplay
    ) {
        val shouldTimeout = selectedNetwork.adType.isFullScreenAd && timeoutInSeconds >= 0
        if (shouldTimeout) {
            FutureUtils.withTimeout(
                    display.showResultFuture(),
                    executorService,
                    timeoutInSeconds.toLong(),
                    TimeUnit.SECONDS
            ).addListener(
                    { compl: Boolean?, err: Throwable? ->
                        if (FutureUtils.isTimeout(err)) {
                            display.displayEventStream.sendEvent(
                                    DisplayResult(timeoutInSeconds)
                            )
                        } else {
                            Logger.debug("PlacementShow - Display timeout has been canceled")
                        }
                    }, executorService
            )
        }
    }

    fun showNetwork(
            selectedNetwork: NetworkResult,
            revenueInMicros: Int,
            timeoutInSeconds: Int,
            onShowAttempt: () -> Unit
    ): AdDisplay {

        // error() throws IllegalStateException here, so onShowAttempt never runs for a result
        // without an adapter.
        val adapter = selectedNetwork.networkAdapter
            ?: error(
                    "PlacementShow - attempting to show an ad on a network that was not started successfully"
            )

        // Runs before the adapter is asked to show, so it fires even when the show later fails.
        onShowAttempt()

        Logger.info("PlacementShow - Winner - Network: ${adapter.marketingName}")
        Logger.info("PlacementShow - calling network show on adapter: ${adapter.marketingName}")

        val networkModel = selectedNetwork.networkModel
        // The placement id passed for shared instances is derived from the network model and
        // revenueInMicros; this PlacementShow is handed to the adapter as well.
        val display =
                adapter.show(
                        networkModel.adType,
                        networkModel.instanceId,
                        placementIdProvider.placementIdForSharedInstances(
                                networkModel,
                                revenueInMicros
                        ),
                        this
                )

        // The timeout is armed on the display the adapter returned, after show has been called.
        scheduleDisplayTimeout(networkModel, timeoutInSeconds, display)

        return display
    }

    /**
     * The first call wins through compareAndSet and later calls are ignored. Once bound, a
     * displayed value of true stamps showSuccessTimestamp, while false, null or an error sets the
     * handle's closeListener to false.
     */
    fun trackDisplay(display: AdDisplay) {
        if (displayTrackingStarted.compareAndSet(false, true)) {
            displayHandle.bindNetworkDisplay(display, executorService)
            displayHandle.adDisplayedListener.addListener({ displayed: Boolean?, err: Throwable? ->
                when {
                    displayed == true -> showSuccessTimestamp = clockHelper.currentTimeMillis
                    else -> displayHandle.closeListener.set(false)
                }
            }, executorService)
        }
    }

    /**
     * Stamps the success time only on a true completion; false, null or an error leaves it
     * unchanged.
     */
    private fun recordShowSuccess(compl: Boolean?, err: Throwable?) {
        if (compl == true) {
            showSuccessTimestamp = clockHelper.currentTimeMillis
        }
    }

    fun watchDisplay(
            display: AdDisplay,
            revenueInMicros: Int,
            timeoutInSeconds: Int,
            mediationRequest: MediationRequest,
            mode: ShowRequestType,
            onShowAttempt: () -> Unit,
            onDisplayFailure: (placementShow: PlacementShow, resultErr: DisplayResult) -> Unit,
            onFallbackAttempt: (
                    selectedNetworkModel: NetworkModel,
                    fetchTimestamp: AuctionData?,
                    activeFallbackAttemptMode: ShowRequestType
            ) -> Unit,
            onDisplayResultObtained: (resultErr: DisplayResult) -> Unit
    ) {
        // Banners are tracked at once and never enter the fallback path.
        if (getAdType() == Constants.AdType.BANNER) {
            trackDisplay(display)
            return
        }
        // Local to this call, so each watched display can start at most one fallback, even when
        // both the activity and event listeners report failure.
        val fallbackStarted = AtomicBoolean(false)
        display.activityStarted.addListener(
                { name: String?, _: Throwable? ->
                    if (!name.isNullOrBlank()) {
                        trackDisplay(display)
                        Logger.debug(
                                "PlacementShow - Activity [$name] has been detected, canceling display timeout..."
                        )
                    } else if (mode == ShowRequestType.REQUEST_WINNER && fallbackStarted.compareAndSet(false, true)) {
                        fallbackAfterFailure(
                                mediationRequest,
                                revenueInMicros,
                                onShowAttempt,
                                onFallbackAttempt,
                                display,
                                timeoutInSeconds,
                                onDisplayResultObtained
                        )
                    }
                },
                executorService
        )
        val displayEventFuture = display.displayEventStream.firstEventFuture
        displayEventFuture.addListener(
                { result: DisplayResult?, errPipe: Throwable? ->
                    if (result != null && result.isSuccess ||
                            result?.error?.errorType == DisplayResult.ErrorType.TIMEOUT
                    ) {
                        trackDisplay(display)
                        return@addListener
                    }

                    if (mode == ShowRequestType.REQUEST_WINNER) {
                        // onDisplayFailure is called only for a non-null failed result; a null
                        // result from an errored future still leads to fallback. In any other
                        // mode, a failure is neither reported nor followed by a further fallback.
                        result?.takeIf { !it.isSuccess }?.let {
                            onDisplayFailure(this, it)
                        }
                        if (fallbackStarted.compareAndSet(false, true)) fallbackAfterFailure(
                                mediationRequest,
                                revenueInMicros,
                                onShowAttempt,
                                onFallbackAttempt,
                                display,
                                timeoutInSeconds,
                                onDisplayResultObtained
                        )
                    }
                },
                executorService
        )

        // Separate from the fallback path, a true displayed signal also stamps
        // showSuccessTimestamp.
        display.adDisplayedListener.addListener(
                { compl: Boolean?, err: Throwable? -> recordShowSuccess(compl, err) },
                executorService
        )
    }

    /**
     * Walks the configured fallbackModes and shows whatever tryFallback picks. Because display is
     * non-null here, finding no fallback tracks the original failed display instead of sending a
     * no-fill result.
     */
    fun fallbackAfterFailure(
            mediationRequest: MediationRequest,
            revenueInMicros: Int,
            onShowAttempt: () -> Unit,
            onFallbackAttempt: (
                    selectedNetworkModel: NetworkModel,
                    fetchTimestamp: AuctionData?,
                    activeFallbackAttemptMode: ShowRequestType
            ) -> Unit,
            display: AdDisplay,
            timeoutInSeconds: Int,
            onDisplayResultObtained: (resultErr: DisplayResult) -> Unit
    ) {
        Logger.debug("PlacementShow - The placement request winner cannot be shown, trying to fallback...")
        tryFallback(fallbackModes, mediationRequest, onFallbackAttempt) {
            it.showNullableNetwork(
                    timeoutInSeconds,
                    revenueInMicros,
                    onShowAttempt,
                    display,
                    onDisplayResultObtained
            )
        }
    }

    /**
     * Recursive over the list. Each mode either picks a fallback, calling onFallbackAttempt and
     * then onFallbackAvailable, or recurses on the remaining modes, and an empty list ends in
     * onFallbackAvailable(null). The EXCHANGE branch finishes on executorService, so its callbacks
     * can arrive on a pool thread after this call has returned.
     */
    fun tryFallback(
            fallbackModes: List<FallbackMode>,
            mediationRequest: MediationRequest,
            onFallbackAttempt: (
                    selectedNetworkModel: NetworkModel,
                    fetchTimestamp: AuctionData?,
                    activeFallbackAttemptMode: ShowRequestType
            ) -> Unit,
            onFallbackAvailable: (fallbackResult: NetworkResult?) -> Unit
    ) {
        when (fallbackModes.firstOrNull()) {
            null -> {
                Logger.debug("PlacementShow - Fallback on show is not available, not proceeding")
                onFallbackAvailable(null)
            }
            FallbackMode.WATERFALL -> {
                // Skipped for banners, when the placement disallows mediation fallback, or when
                // the audit result has no fallback fill; a null audit result counts as no fill.
                if (getAdType() == Constants.AdType.BANNER ||
                        !(placementRequestResult as PlacementAdContext).placement
                                .canFallbackToMediation() ||
                        (placementRequestResult as PlacementAdContext).auditResult
                                ?.hasFallbackFill() != true
                ) {
                    Logger.debug(
                            "PlacementShow - Fallback on show is disabled for ${fallbackModes.first()}, proceeding with the next mode..."
                    )
                    tryFallback(
                            fallbackModes.drop(1),
                            mediationRequest,
                            onFallbackAttempt,
                            onFallbackAvailable
                    )
                    return
                }

                Logger.debug(
                        "PlacementShow - Fallback on show is possible, proceeding with fallback mode ${fallbackModes.first()}..."
                )
                Logger.debug("PlacementShow - Checking waterfall fallback")
                // The next waterfall entry is chosen after whichever network won: the audit winner
                // in AuditWinnerState, or the request's network result in the primary or secondary
                // winner states. Other states take the first fallback, and a missing model or
                // audit result yields null and moves on.
                var selectedWaterfallFallback: NetworkResult? =
                        when ((placementRequestResult as PlacementAdContext).adState) {
                            is AuditWinnerState -> {
                                placementRequestResult.auditResult?.winningResult?.networkModel?.let {
                                    placementRequestResult.auditResult?.nextFallback(it)
                                }
                            }
                            is PrimaryWinnerState, is SecondaryWinnerState -> {
                                placementRequestResult.networkResult?.networkModel?.let {
                                    placementRequestResult.auditResult?.nextFallback(it)
                                }
                            }
                            else -> placementRequestResult.auditResult?.firstFallback()
                        }

                if (selectedWaterfallFallback != null) {
                    currentMode = ShowRequestType.WATERFALL_FALLBACK
                    // A waterfall fallback carries only the current clock time as its auction
                    // data.
                    val fetchTimestamp = TimestampAuctionData(clockHelper.currentTimeMillis)
                    fallbackResult = selectedWaterfallFallback
                    fallbackTimestamp = fetchTimestamp
                    Logger.debug(
                            "PlacementShow - Waterfall fallback is available, proceeding..."
                    )
                    // The attempt is reported before onFallbackAvailable shows the fallback.
                    onFallbackAttempt(
                            selectedWaterfallFallback.networkModel,
                            fetchTimestamp,
                            currentMode
                    )
                    onFallbackAvailable(selectedWaterfallFallback)
                } else {
                    Logger.debug(
                            "PlacementShow - There's no waterfall fill available"
                    )

                    tryFallback(
                            fallbackModes.drop(1),
                            mediationRequest,
                            onFallbackAttempt,
                            onFallbackAvailable
                    )
                }
            }
            FallbackMode.EXCHANGE -> {
                val placement = (placementRequestResult as PlacementAdContext).placement

                // Skipped for banners, when the placement disallows exchange fallback, or unless
                // the original fetch succeeded.
                if (getAdType() == Constants.AdType.BANNER ||
                                !placement.canFallbackToExchange() ||
                                placementRequestResult.fetchResult?.fetchStatus()?.isSuccess != true) {
                    Logger.debug(
                            "PlacementShow - Fallback on show is disabled for ${fallbackModes.first()}, proceeding with the next mode..."
                    )
                    tryFallback(
                            fallbackModes.drop(1),
                            mediationRequest,
                            onFallbackAttempt,
                            onFallbackAvailable
                    )
                    return
                }

                Logger.debug(
                        "PlacementShow - Fallback on show is possible, proceeding with fallback mode ${fallbackModes.first()}..."
                )

                (placementRequestResult as PlacementAdContext)?.fetchResult?.let { fetchResult ->
                    executorService.execute {
                        // This block runs on executorService. A null fetchResult skips it and
                        // recurses to the next mode on the caller's thread instead.
                        Logger.debug("PlacementShow - Checking exchange fallback")
                        // loadFallback gets the original mediation request. Its callback reports
                        // an EXCHANGE_FALLBACK attempt with a marketplace NetworkModel named after
                        // the placement plus a -fallback suffix and priced from the auction data,
                        // or 0.0 when there is none.
                        val selectedExchangeFallback =
                                fetchResult.loadFallback(
                                        (placementRequestResult as PlacementAdContext).mediationRequest
                                ) {
                                    Logger.debug("PlacementShow - Loading the exchange fallback fill")

                                    // This name hides the outer fetchResult only inside the
                                    // callback; the outer one is used again for latestEvent below.
                                    // When the auction data is null, the current clock time is
                                    // used as the timestamp.
                                    val fetchResult = it.auctionData()
                                    val timestamp = fetchResult ?: TimestampAuctionData(
                                            clockHelper.currentTimeMillis
                                    )

                                    // This report is separate from the one made below once the
                                    // fill is accepted.
                                    onFallbackAttempt(
                                            NetworkModel(
                                                    Network.FYBERMARKETPLACE.canonicalName,
                                                    -1,
                                                    getAdType()!!,
                                                    NetworkType.FYBER_MARKET_PLACE,
                                                    getPlacementId(),
                                                    "${
                                                        (placementRequestResult as PlacementAdContext).placement.name
                                                    }-fallback",
                                                    emptyList(),
                                                    emptyMap(),
                                                    0.0,
                                                    it.auctionData()?.price() ?: 0.0,
                                                    0.0,
                                                    0.0,
                                                    NetworkModelOrigin.DEFAULT,
                                                    0
                                            ),
                                            timestamp,
                                            ShowRequestType.EXCHANGE_FALLBACK
                                    )
                                }
                        // Only a fallback whose fetch result succeeded is used; a null or failed
                        // one moves on to the next mode.
                        val selectableExchangeFallback =
                                if (selectedExchangeFallback?.fetchResult?.isSuccess == true) {
                                    selectedExchangeFallback
                                } else null

                        if (selectableExchangeFallback != null) {
                            currentMode = ShowRequestType.EXCHANGE_FALLBACK
                            // Auction data comes from the fetch's latest event, or else from the
                            // current clock time.
                            val actualEvent = fetchResult.latestEvent()
                            val fetchTimestamp =
                                    actualEvent?.auctionData ?: TimestampAuctionData(
                                            clockHelper.currentTimeMillis
                                    )
                            fallbackResult = selectableExchangeFallback
                            fallbackTimestamp = fetchTimestamp
                            Logger.debug("PlacementShow - Exchange fallback is available, proceeding...")
                            onFallbackAttempt(
                                    selectableExchangeFallback.networkModel,
                                    fetchTimestamp,
                                    currentMode
                            )
                            onFallbackAvailable(selectableExchangeFallback)
                        } else {
                            tryFallback(
                                    fallbackModes.drop(1),
                                    mediationRequest,
                                    onFallbackAttempt,
                                    onFallbackAvailable
                            )
                        }
                    }
                }
                    ?: tryFallback(
                            fallbackModes.drop(1),
                            mediationRequest,
                            onFallbackAttempt,
                            onFallbackAvailable
                    )
            }
            // Banners skip this mode. Otherwise the order computed at construction replaces the
            // configured list, so any modes configured after PRICE are never tried.
            FallbackMode.PRICE -> {
                if (getAdType() == Constants.AdType.BANNER) {
                    Logger.debug(
                            "PlacementShow - Fallback on show is disabled for ${fallbackModes.first()}, proceeding with the next mode..."
                    )
                    tryFallback(
                            fallbackModes.drop(1),
                            mediationRequest,
                            onFallbackAttempt,
                            onFallbackAvailable
                    )
                    return
                }

                Logger.debug(
                        "PlacementShow - Fallback on show is possible, proceeding with fallback mode ${fallbackModes.first()}..."
                )
                Logger.debug("PlacementShow - Comparing pricing for fallbacks")
                tryFallback(initialFallbackModes, mediationRequest, onFallbackAttempt, onFallbackAvailable)
            }
            else -> {
                // Any other mode value is skipped in favour of the rest of the list.
                Logger.debug(
                        "PlacementShow - Fallback on show is disabled for ${fallbackModes.first()}, proceeding with the next mode..."
                )
                tryFallback(
                        fallbackModes.drop(1),
                        mediationRequest,
                        onFallbackAttempt,
                        onFallbackAvailable
                )
            }
        }
    }

    /**
     * Shows a picked fallback through showNetwork and tracks its display. With no fallback, it
     * tracks the given display, or, if that is null too, sends a NOT_READY no-fill result on
     * displayHandle and passes it to onDisplayResultObtained.
     */
    private fun NetworkResult?.showNullableNetwork(
            timeoutInSeconds: Int,
            revenueInMicros: Int,
            onShowAttempt: () -> Unit,
            display: AdDisplay?,
            onDisplayResultObtained: (resultErr: DisplayResult) -> Unit
    ) =
            when {
                this != null -> {
                    // Because of trackDisplay's once-only guard, the fallback display is bound
                    // only if no earlier display was already tracked.
                    trackDisplay(
                            showNetwork(this, revenueInMicros, timeoutInSeconds, onShowAttempt)
                    )
                }
                display != null -> {
                    Logger.debug("PlacementShow - No available fallback to show")
                    trackDisplay(display)
                }
                else -> {
                    Logger.debug("PlacementShow - No available fallback to show")
                    val nofillDisplayResult =
                            DisplayResult(
                                    DisplayResult.Error(
                                            DisplayResult.ErrorType.NOT_READY,
                                            "No fill for this request",
                                            RequestFailure.NO_FILL,
                                    )
                            )
                    displayHandle.displayEventStream.sendEvent(nofillDisplayResult)
                    onDisplayResultObtained(nofillDisplayResult)
                }
            }
}
