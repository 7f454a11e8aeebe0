/*
 * Picks a substitute ad fill when a placement has nothing available, trying an ordered list of
 * fallback modes one at a time. Both tryFallbackModes and requestFallbackFill walk that list
 * recursively, skipping modes that isFallbackModeSupported rejects or that find nothing, and stop
 * at the first mode that produces a fill. Waterfall fills come from findWaterfallFill, which looks
 * for a ready instance in the placement's default ad unit; exchange fills come from the exchange
 * fallback map held by the injected MediationComponents, keyed by ad type and placement id. A
 * successful fill goes first to the loaded callback and then to the result consumer as a
 * PlacementAdContext, whose waterfall audit is built by buildNetworkAttempts.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult

import java.util.ArrayList
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * The class keeps no mutable fields of its own; every lookup into the adapter pool is made while
 * holding a lock on the pool.
 */
class UnavailabilityFallbackHandler(
    val placementsHandler: PlacementsHandler,
    val adapterPool: AdapterPool,
    val fetchResultFactory: FetchResult.Factory,
    val clockHelper: Utils.ClockHelper,
    val exchangeFallbackHandler: MediationComponents,
    val mediationConfig: MediationConfig,
    val executorService: ScheduledThreadPoolExecutor,
    val placementIdProvider: FetchCacheKeyPlacementIdProvider,
) {
    /**
     * Only notifies and never loads: it returns true once a mode finds a fill and the listener has
     * been told, and false when the list runs out. For example, with modes [A, B], where A is
     * unsupported and B finds a ready waterfall instance, A is dropped, B fires onFallback, and
     * the result is true.
     */
    fun tryFallbackModes(
        placement: Placement, modes: List<FallbackMode>, fallbackListener: FallbackListener?
    ): Boolean {
        // An empty list is the base case of the recursion.
        val mode = modes.firstOrNull() ?: return false
        if (!isFallbackModeSupported(mode, placement)) {
            return tryFallbackModes(placement, modes.drop(1), fallbackListener)
        }
        // Modes are dispatched by their position in FallbackMode
        return when (mode.ordinal) {
            // Succeeds only when findWaterfallFill returns a ready instance; the listener gets
            // that instance plus the request id and session id taken from its fetch options.
            0 ->
                findWaterfallFill(placement)
                    ?.also {
                        fallbackListener?.onFallback(
                            it.networkModel,
                            WaterfallFallbackReason(FallbackReason.UNAVAILABLE),
                            it.sessionId,
                            it.sessionToken
                        )
                    } != null
            1 -> {
                // An entry counts only when its state is active, so an entry in any other state is
                // treated the same as no entry.
                val pendingExchangeFallback = exchangeFallbackHandler.exchangeFallbacks[placement.adType to placement.id]
                    ?.takeIf { it.state?.isInActiveState == true }
                if (pendingExchangeFallback != null) {
                    // The price comes from the attached auction when there is one; otherwise
                    // auction data stamped with the current time is used.
                    val auctionData = pendingExchangeFallback.auction?.auctionData ?: TimestampAuctionData(clockHelper.currentTimeMillis)
                    // Marketplace model built with instance id -1, the placement's name, empty
                    // lists and maps, the auction price, and zero for the other numeric fields.
                    val networkModel = NetworkModel(Network.FYBERMARKETPLACE.canonicalName,
                        -1, placement.adType, NetworkType.FYBER_MARKET_PLACE, placement.id,
                        "${placement.name}", emptyList(), emptyMap(), 0.0, auctionData.price, 0.0, 0.0, NetworkInstanceConfig.DEFAULT, 0)
                    val request = pendingExchangeFallback.request
                    fallbackListener?.onFallback(
                        networkModel,
                        DtxExchangeFallback(FallbackReason.UNAVAILABLE),
                        request?.requestId, request?.mediationSessionId
                    )
                }

                pendingExchangeFallback != null
            }
            // These ordinals never count as a fill here, so they fall through to the next mode.
            2, 3, 4 -> false
            else -> throw NoWhenBranchMatchedException()
        }.let { fallbackFound ->
            if (fallbackFound) {
                true
            } else {
                // Each recursive call drops one element, so recursion depth is bounded by the list
                // size.
                tryFallbackModes(placement, modes.drop(1), fallbackListener)
            }
        }
    }

    /**
     * Every path through this method ends in a single requestResultCallback.onResult call: with a
     * context on success, or with null when the modes run out or ordinal 4 is reached. The mode 1
     * path delivers that call later, from the executor.
     */
    fun requestFallbackFill(
        requestStartTime: Long,
        placement: Placement,
        adUnit: AdUnit,
        modes: List<FallbackMode>,
        loadedCallback: Function4Adapter,
        requestResultCallback: RequestResultConsumer
    ) {
        val mode = modes.firstOrNull()
        when {
            mode == null -> {
                Logger.debug("UnavailabilityFallbackHandler - No fallback fill found for [${placement.id} - ${placement.adType}]")
                requestResultCallback.onResult(null)
            }

            isFallbackModeSupported(mode, placement) -> {
                Logger.debug("UnavailabilityFallbackHandler - Unavailability fallback is possible, proceeding with fallback mode $mode...")
                // Modes are dispatched by their position in FallbackMode; 0 and 2 both take the first ready waterfall instance
                when (mode.ordinal) {
                    // Here the presence of an entry is enough; unlike tryFallbackModes, no
                    // active-state check is made. The fetch moves onto the executor, so this call
                    // returns before the result arrives, and any later fallback after a failed
                    // exchange fetch also runs on the executor thread.
                    1 -> exchangeFallbackHandler.exchangeFallbacks[placement.adType to placement.id]?.also {
                        executorService.execute {
                            loadExchangeFallback(placement, it, loadedCallback, requestStartTime, adUnit, requestResultCallback, modes)
                        }
                    } ?: run {
                        Logger.debug("UnavailabilityFallbackHandler - No exchange fallback fill found, proceeding...")
                        requestFallbackFill(requestStartTime, placement, adUnit, modes.drop(1), loadedCallback, requestResultCallback)
                    }
                    // A found fill is reported using an instance that is already ready; no new
                    // fetch is started.
                    0, 2 ->
                        findWaterfallFill(placement)?.also { fill ->
                            val instance = fill.networkModel
                            // A fresh request with the mediation config applied; its request id
                            // tags both the NetworkResult and the audit.
                            val request = MediationRequestHelper.applyConfig(
                                MediationRequest(placement.adType, placement.id),
                                mediationConfig,
                                placementsHandler
                            )
                            // Uses the factory's success fetch result; cpm and pricing value are
                            // copied from the instance, and the demand source is set only when the
                            // builder exposes an adapter.
                            val builder = NetworkResult.Builder(
                                fetchResultFactory.success, instance, fill.adapter, request.requestId)
                            builder.setCpm(instance.cpm)
                            builder.setPricingValue(instance.pricingValue)
                            val networkAdapter = builder.networkAdapter
                            if (networkAdapter != null) {
                                builder.setDemandSource(networkAdapter.demandSourceForInstanceName(instance.name))
                            }
                            val fallbackAuctionResult = builder.build()
                            Logger.debug("UnavailabilityFallbackHandler - Waterfall fill [${instance.instanceId} - ${instance.name}] found and ready, proceeding...")
                            val auctionData = TimestampAuctionData(clockHelper.currentTimeMillis)
                            val fallbackReason = WaterfallFallbackReason(FallbackReason.UNAVAILABLE)
                            // loadedCallback fires before the audit and the context are built, so
                            // its receiver sees the load before requestResultCallback does.
                            loadedCallback.callback(instance, request,
                                auctionData, fallbackReason)
                            val defaultAdUnit = placement.defaultAdUnit
                            // The audit lists every enabled instance of the default ad unit with
                            // its current fetch state, and carries no winner fetch result.
                            val networkRequestResults = buildNetworkAttempts(defaultAdUnit, placement)
                            val adUnitWinnerReqResults = WaterfallAuditResult(
                                placement,
                                defaultAdUnit,
                                request,
                                null,
                                requestStartTime,
                                clockHelper.currentTimeMillis,
                                null,
                                networkRequestResults)

                            // The placement and ad unit come from the fill, which is always the
                            // default ad unit, not from the adUnit argument; the exchange entry is
                            // looked up again and attached even though the waterfall won.
                            requestResultCallback.onResult(
                                PlacementAdContext(
                                    fallbackPlacement = fill.placement,
                                    fallbackAdUnit = fill.adUnit,
                                    request = request,
                                    requestStartTime = requestStartTime,
                                    fetchedAtTimeStamp = clockHelper.currentTimeMillis,
                                    adUnitWinnerReqResults = adUnitWinnerReqResults,
                                    networkWinnerFetchResult = null,
                                    exchangeFallback = exchangeFallbackHandler.exchangeFallbacks[placement.adType to placement.id],
                                    fallbackAuctionResult = fallbackAuctionResult,
                                    fallbackReason = fallbackReason
                                )
                            )
                        } ?: run {
                                Logger.debug("UnavailabilityFallbackHandler - No waterfall fill found, proceeding...")
                                requestFallbackFill(requestStartTime, placement, adUnit, modes.drop(1), loadedCallback, requestResultCallback)
                            }
                    // Loads nothing itself: it computes a new order of WATERFALL and EXCHANGE and
                    // restarts with that list, which replaces any modes left in the original list.
                    3 -> {
                        Logger.debug("UnavailabilityFallbackHandler - Comparing prices to decide fallback order")
                        val waterfallFallbackNetworkModel =
                            if (isFallbackModeSupported(FallbackMode.WATERFALL, placement)) findWaterfallFill(placement)?.networkModel else null
                        val exchangeFallbackNetworkModel =
                            if (isFallbackModeSupported(FallbackMode.EXCHANGE, placement)) {
                                exchangeFallbackHandler.exchangeFallbacks[placement.adType to placement.id]
                            } else {
                                null
                            }

                        // With no exchange entry or a null price, only WATERFALL is tried. For
                        // example, an exchange price of 1.2 against a waterfall pricingValue of
                        // 1.5 gives a diff of -0.3, so WATERFALL goes first. A tie (diff 0)
                        // favours EXCHANGE, and with no ready waterfall instance the comparison is
                        // against 0.0, so any non-negative exchange price goes first.
                        val orderedFallbackModes = exchangeFallbackNetworkModel?.price?.let {
                            val priceDiff = it.toDouble() - (waterfallFallbackNetworkModel?.pricingValue ?: 0.0)
                            val exchangeHasHigherPrice = priceDiff >= 0.0
                            if (exchangeHasHigherPrice) {
                                listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                            } else {
                                listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                            }
                        } ?: listOf(FallbackMode.WATERFALL)

                        Logger.debug("UnavailabilityFallbackHandler - Fallback modes from pricing - ${orderedFallbackModes.joinToString(",", "[", "]")}")
                        requestFallbackFill(requestStartTime, placement, adUnit, orderedFallbackModes, loadedCallback, requestResultCallback)
                    }
                    // Ends the search with no fill; later modes are not tried.
                    4 -> requestResultCallback.onResult(null)
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            else -> {
                // Unsupported modes are skipped, not treated as failures.
                Logger.debug("UnavailabilityFallbackHandler - Can't fallback for mode $mode. Continue with the next one...")
                requestFallbackFill(requestStartTime, placement, adUnit, modes.drop(1), loadedCallback, requestResultCallback)
            }
        }
    }

    /**
     * Scans the default ad unit's instances lazily in their listed order, so no adapter after the
     * first ready instance is queried. Disabled instances and instances with no pooled adapter are
     * skipped. An instance wins when isReadyWithExtraInfo returns a non-null value from the
     * lambda; the result is null if no instance does.
     */
    fun findWaterfallFill(placement: Placement): PlacementRequestContext? {
        val adUnit = placement.defaultAdUnit
        return adUnit.networkModels
            .asSequence()
            .filterNot(NetworkModel::isDisabled)
            .map { it to synchronized(adapterPool) { adapterPool[it.name, true] } }
            .filterNot { it.second == null }
            .mapNotNull { (instance, adapter) ->
                adapter!!.isReadyWithExtraInfo(
                    instance.instanceConfig,
                    instance.instanceId,
                    placementIdProvider.placementIdForSharedInstances(instance, placement)
                ) {
                    // The request id and mediation session id come from the fetch options of the
                    // instance's ready fetch.
                    PlacementRequestContext(placement, adUnit, instance, adapter, it.fetchOptions.adRequestId, it.fetchOptions.mediationSessionId)
                }
            }
            .firstOrNull()
    }

    /**
     * Makes one WaterfallEntry per enabled instance of the given ad unit, reporting each entry's
     * current fetch state for audit results.
     */
    fun buildNetworkAttempts(
        adUnit: AdUnit,
        placement: Placement
    ): ArrayList<WaterfallEntry> {
        // A single failed NOT_YET_REQUESTED result is shared by every entry as its default.
        val defaultFetchNotYetRequested = fetchResultFactory.getFailedFetchResult(
            FetchFailure(RequestFailure.NOT_YET_REQUESTED, "Not yet requested")
        )

        // Capacity is sized from all models, including disabled ones that the filter removes.
        return adUnit.networkModels
            .filterNot(NetworkModel::isDisabled)
            .mapTo(ArrayList(adUnit.networkModels.size)) { networkInstance ->
                val adapter = synchronized(adapterPool) { adapterPool[networkInstance.name, true] }
                WaterfallEntry(
                    adapter,
                    networkInstance,
                    defaultFetchNotYetRequested,
                    fetchResultFactory
                ).apply {
                    // Entries with no adapter in the pool keep the default; otherwise a non-null
                    // value returned by isReadyWithExtraInfo, produced through getFetchResult,
                    // replaces it.
                    adapter?.isReadyWithExtraInfo(
                        networkInstance.instanceConfig,
                        networkInstance.instanceId,
                        placementIdProvider.placementIdForSharedInstances(
                            networkInstance,
                            placement
                        ),
                        this@UnavailabilityFallbackHandler::getFetchResult
                    )?.let { this.setFetchResult(it) }
                }
            }
    }

    private fun getFetchResult(fsm: FetchStateMachine): FetchResult? {
        // Reads the fetch future through FutureUtils.getOrDefault with null as the default.
        return FutureUtils.getOrDefault(fsm.fetchFuture, null)
    }

    /**
     * Runs on the executor thread submitted by requestFallbackFill.
     */
    private fun loadExchangeFallback(
        placement: Placement,
        exchangeFallback: ExchangeFallback,
        loadedCallback: Function4Adapter,
        requestStartTime: Long,
        adUnit: AdUnit,
        requestResultCallback: RequestResultConsumer,
        modes: List<FallbackMode>
    ) {
        // A null context means the exchange fill failed, so the search goes on with the modes
        // after the exchange mode that was first in the list.
        fetchExchangeFallback(placement, exchangeFallback, loadedCallback, requestStartTime, adUnit)?.also {
            requestResultCallback.onResult(it)
        } ?: run {
            Logger.debug("UnavailabilityFallbackHandler - No exchange fallback fill found, proceeding...")
            requestFallbackFill(requestStartTime, placement, adUnit, modes.drop(1), loadedCallback, requestResultCallback)
        }
    }

    /**
     * Returns a context only when the exchange fetch returns a result whose fetchResult is a
     * success; any other outcome yields null, which loadExchangeFallback treats as a signal to try
     * the next mode.
     */
    fun fetchExchangeFallback(
        placement: Placement,
        exchangeFallback: ExchangeFallback,
        loadedCallback: Function4Adapter,
        requestStartTime: Long,
        adUnit: AdUnit
    ): PlacementAdContext? {
        // A fresh request with the config applied; it is shared by the fetch, the callback, the
        // audit and the returned context.
        val mediationRequest = MediationRequestHelper.applyConfig(
            MediationRequest(placement.adType, placement.id),
            mediationConfig,
            placementsHandler
        )
        val mediationFallback = DtxExchangeFallback(FallbackReason.UNAVAILABLE)
        // onExchangeFallbackLoaded is passed in as the fetch callback, together with the request
        // and the reason created here.
        return exchangeFallback.fetch(mediationRequest) { auctionResult ->
            onExchangeFallbackLoaded(placement, loadedCallback, mediationRequest, mediationFallback, auctionResult)
        }?.takeIf { it.fetchResult.isSuccess }?.let { exchangeResult ->
            Logger.debug("UnavailabilityFallbackHandler - Exchange fallback fill found, proceeding...")
            val defaultAdUnit = placement.defaultAdUnit
            // The audit is built the same way as in the waterfall path, using the default ad unit.
            val networkRequestResults = buildNetworkAttempts(defaultAdUnit, placement)
            val unavailableResult = WaterfallAuditResult(
                placement,
                defaultAdUnit,
                mediationRequest,
                null,
                requestStartTime,
                clockHelper.currentTimeMillis,
                null,
                networkRequestResults)
            // Unlike the waterfall path, the placement and ad unit here are the arguments passed
            // in.
            val placementAdContext = PlacementAdContext(
                fallbackPlacement = placement,
                fallbackAdUnit = adUnit,
                request = mediationRequest,
                requestStartTime = requestStartTime,
                fetchedAtTimeStamp = clockHelper.currentTimeMillis,
                adUnitWinnerReqResults = unavailableResult,
                networkWinnerFetchResult = null,
                exchangeFallback = exchangeFallback,
                fallbackAuctionResult = exchangeResult,
                fallbackReason = mediationFallback,
            )

            // A missing auction is logged and does not stop the fallback; current-time auction
            // data is used below.
            if (exchangeFallback.auction == null) {
                Logger.error("There an Exchange Fallback available but it has no auction response linked. This should never happen!")
            }
            val auctionData = exchangeFallback.auction?.auctionData ?: TimestampAuctionData(clockHelper.currentTimeMillis)
            // Reports the model from the exchange result, not the marketplace model built in
            // onExchangeFallbackLoaded.
            loadedCallback.callback(exchangeResult.networkModel, mediationRequest, auctionData,
                mediationFallback)
            placementAdContext
        }
    }

    /**
     * Builds a marketplace model with the same fields as the one in tryFallbackModes, priced from
     * the auction result's data or, when that is absent, from current-time data, and passes it to
     * loadedCallback.
     */
    private fun onExchangeFallbackLoaded(
        placement: Placement,
        loadedCallback: Function4Adapter,
        mediationRequest: MediationRequest,
        mediationFallback: DtxExchangeFallback,
        auctionResult: ExchangeAuctionResult
    ) {
        Logger.debug("UnavailabilityFallbackHandler - Loading the exchange fallback fill")
        val auctionData = auctionResult.auctionData
            ?: TimestampAuctionData(
                clockHelper.currentTimeMillis
            )
        val networkModel = NetworkModel(
            Network.FYBERMARKETPLACE.canonicalName,
            -1, placement.adType, NetworkType.FYBER_MARKET_PLACE,
            placement.id, "${placement.name}", emptyList(),
            emptyMap(), 0.0, auctionData.price, 0.0, 0.0, NetworkInstanceConfig.DEFAULT, 0
        )
        loadedCallback.callback(
            networkModel, mediationRequest, auctionData,
            mediationFallback
        )
    }
}
