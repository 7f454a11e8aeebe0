/*
 * Turns one auction winner into an ad load. processExchangeResponse handles a marketplace response
 * and processProgrammaticResponse handles a PMN entry. Each looks up an adapter in the shared
 * pool, posts a response-success analytics event, builds FetchOptions and hands off to
 * startNetworkRequest. That method announces LOADING on the event bus, starts the adapter fetch
 * wrapped by withTimeout, posts a load-request event and attaches a FetchCompletionListener on the
 * executor. If the timeout fires first, the original fetch is still watched, and onFetchCompleted
 * reports its late outcome. Both process methods return auctionResultFuture, which is failed here
 * when no adapter is found.
 */
package com.fyber.fairbid

import android.os.Handler
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.ads.PMNAd
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * One instance serves one placement's auction result. The companion's onFetchCompleted reads its
 * fields through the auctionRequest it is given, and fallback tags names and analytics for the
 * fallback auction.
 */
class AuctionRequest(
    val placement: Placement,
    val adUnit: AdUnit,
    val mediationRequest: MediationRequest,
    val adapterPool: AdapterPool,
    val screenUtils: ScreenUtils,
    val fetchResultFactory: FetchResult.Factory,
    val analyticsReporter: AnalyticsReporter,
    val clockHelper: Utils.ClockHelper,
    val scheduledExecutorService: ScheduledExecutorService,
    val fallback: Boolean,
    val logger: ObjectLogger?
) {
    /**
     * Both process methods return this future, so every caller of one AuctionRequest shares it.
     * Here it is only completed exceptionally, when no adapter is found; otherwise it is returned
     * still pending while the fetch runs.
     */
    val auctionResultFuture: SettableFuture<FetchResult> = SettableFuture.create()

    /**
     * Loads the marketplace ad described by auctionResponse. When availabilityListener is given,
     * it is registered for instance-availability changes only after the fetch has started.
     */
    fun processExchangeResponse(
        auctionResponse: MarketplaceAuction,
        availabilityListener: Fallback?
    ): SettableFuture<FetchResult> {
        val mediationAuctionInfo = auctionResponse.auctionData
        val marketplaceResponse = auctionResponse.marketplaceResponse
        val adType: Constants.AdType = placement.adType
        // Builds a model for the marketplace network on the fly. The placement name gains a
        // -fallback suffix when fallback is set (placement "Home" gives "Home-fallback"), the
        // response price is carried in, and the other values are fixed.
        val networkModel = NetworkModel(
            Network.FYBERMARKETPLACE.canonicalName,
            -1,
            adType,
            NetworkType.FYBER_MARKET_PLACE,
            adUnit.priority,
            if (fallback) "${placement.name}-fallback" else placement.name,
            emptyList(),
            emptyMap(),
            0.0,
            marketplaceResponse.price,
            0.0,
            0.0,
            NetworkInstanceConfig.DEFAULT,
            0
        )

        // The lookup locks the pool so it cannot interleave with other code synchronized on it. A
        // null adapter sends control to the failure branch.
        val adNetwork = synchronized(adapterPool) {
            adapterPool.getAdapter(networkModel.name, true)
        }

        if (adNetwork != null) {
            // Requires analyticsReporter to be an AnalyticsReporterImpl; any other implementation
            // makes this cast throw ClassCastException.
            val reporter = analyticsReporter as AnalyticsReporterImpl
            val eventBuilder = reporter.eventFactory.createEvent(
                type = AnalyticsEventType.AUCTION_FMP_RESPONSE_SUCCESS
            )
            // The response-success event carries no network model but is tagged with the fallback
            // flag. It is posted before any fetch begins, so it always precedes the load-request
            // event.
            val successEvent = AnalyticsReporterImpl.populateEventBase(
                baseEventBuilder = reporter.applyAutoRequestingFlag(
                    baseEventBuilder = eventBuilder,
                    adType = placement.adType,
                    placementId = placement.id
                ),
                networkModel = null,
                adUnit = adUnit,
                mediationRequest = mediationRequest,
                mediationAuctionInfo = mediationAuctionInfo
            ).also {
                it.privacyParams = reporter.privacyParamsFactory.create()
                it.customParameters["fallback"] = fallback
            }

            reporter.blockingEventSender.postEventSync(successEvent, "event", successEvent, false)

            // isPmn is set on these options, yet startNetworkRequest decides PMN versus FMP from
            // pmnAd. This path leaves pmnAd unset, so the exchange load is reported with FMP
            // events.
            val fetchRequestBuilder = FetchOptionsBuilder(
                networkName = networkModel.name,
                adType = placement.adType,
                screenUtils = screenUtils
            ).apply {
                networkInstanceId = networkModel.instanceId
                isPmn = true
                this.marketplaceResponse = marketplaceResponse
                this.placement = this@AuctionRequest.placement
                internalBannerOptions = mediationRequest.internalBannerOptions
            }
            val fetchRequest = fetchRequestBuilder.build()

            DebugLogger.log("processExchangeResponse [${placement.adType}]")

            // The timeout comes from the ad unit's exchange_load_timeout setting, or 10 seconds if
            // absent. The creative id becomes the name handed to the completion listener.
            startNetworkRequest(
                adNetwork,
                networkModel,
                fetchRequest,
                mediationAuctionInfo,
                mediationAuctionInfo.creativeId,
                adUnit.configuration.get("exchange_load_timeout", 10)
            )

            availabilityListener?.let {
                adNetwork.addInstanceAvailabilityChange(
                    networkModel.instanceId,
                    adType,
                    it
                )
            }
        } else {
            (analyticsReporter as AnalyticsReporterImpl).trackAuctionFmpResponseFailure(
                placement = placement,
                adUnit = adUnit,
                mediationRequest = mediationRequest,
                auctionResponse = mediationAuctionInfo,
                errorString = "The Marketplace adapter could not be found",
                isFallback = fallback
            )

            // Failing the future at once lets callers see the missing adapter without waiting for
            // a timeout.
            auctionResultFuture.setException(MarketplaceAdapterNotFoundException())
        }

        return auctionResultFuture
    }

    /**
     * Loads the programmatic ad in the entry. Unlike the exchange path, the network model comes
     * from the entry itself and the adapter must be a ProgrammaticNetworkAdapter.
     */
    fun processProgrammaticResponse(auctionResponse: PmnAdAuctionEntry): SettableFuture<FetchResult> {
        val pmnAd: PMNAd = auctionResponse.pmnAd
        val mediationAuctionInfo = auctionResponse.auctionData

        DebugLogger.log("processProgrammaticResponse called for : [${pmnAd}]")

        val pmnNetworkId = pmnAd.pmnId

        val adapter = synchronized(adapterPool) {
            adapterPool.getAdapter(pmnNetworkId, true)
        }
        // The is check rejects both a null lookup and an adapter of any other type, and
        // smart-casts adapter for demandSourceForInstanceName below.
        if (adapter is ProgrammaticNetworkAdapter) {
            val networkModel = auctionResponse.networkModel
            val reporter = analyticsReporter as AnalyticsReporterImpl
            val eventBuilder = reporter.eventFactory.createEvent(
                type = AnalyticsEventType.AUCTION_PMN_RESPONSE_SUCCESS
            )
            val successEvent = AnalyticsReporterImpl.populateEventBase(
                baseEventBuilder = reporter.applyAutoRequestingFlag(
                    baseEventBuilder = eventBuilder,
                    adType = placement.adType,
                    placementId = placement.id
                ),
                networkModel = networkModel,
                adUnit = adUnit,
                mediationRequest = mediationRequest,
                mediationAuctionInfo = mediationAuctionInfo
            ).also {
                it.privacyParams = reporter.privacyParamsFactory.create()
            }

            reporter.blockingEventSender.postEventSync(successEvent, "event", successEvent, false)

            // Setting pmnAd here is what makes startNetworkRequest treat this load as PMN.
            val fetchRequestBuilder = FetchOptionsBuilder(
                networkName = networkModel.name,
                adType = placement.adType,
                screenUtils = screenUtils
            ).apply {
                networkInstanceId = networkModel.instanceId
                isPmn = true
                this.pmnAd = pmnAd
                this.placement = this@AuctionRequest.placement
                internalBannerOptions = mediationRequest.internalBannerOptions
            }
            val fetchRequest = fetchRequestBuilder.build()

            DebugLogger.log("processExchangeAdResponseProgrammatic success for network: $pmnNetworkId [${placement.adType}]")

            // The listener name is the demand source plus " bidder" (a source "X" gives "X
            // bidder"). The timeout comes from the network model rather than from the ad-unit
            // configuration.
            startNetworkRequest(
                adapter,
                networkModel,
                fetchRequest,
                mediationAuctionInfo,
                "${adapter.demandSourceForInstanceName(networkModel.name)} bidder",
                networkModel.getLoadTimeoutSeconds()
            )
        } else {
            (analyticsReporter as AnalyticsReporterImpl).trackAuctionPmnResponseFailure(
                placement = placement,
                adUnit = adUnit,
                mediationRequest = mediationRequest,
                auctionResponse = mediationAuctionInfo,
                errorString = "The programmatic adapter could not be found"
            )

            DebugLogger.log("processExchangeAdResponseProgrammatic cannot find PMN adapter for $pmnNetworkId")

            // Carries pmnNetworkId so the caller can tell which adapter was missing.
            auctionResultFuture.setException(PmnAdapterNotFoundException(pmnNetworkId))
        }

        return auctionResultFuture
    }

    /**
     * Shared by both process paths. It announces LOADING, starts the fetch under a timeout,
     * reports the load request and attaches FetchCompletionListener, which runs on
     * scheduledExecutorService when the timed future completes.
     */
    fun startNetworkRequest(
        adNetwork: NetworkAdapter,
        networkModel: NetworkModel,
        fetchOptions: FetchOptions,
        mediationAuctionInfo: AuctionData,
        name: String,
        timeoutSeconds: Int
    ) {
        DebugLogger.log("startNetworkRequest calling adapter start: ${adNetwork.canonicalName}[${fetchOptions.adType}] fo = $fetchOptions")

        // The status reaches the event bus only if something listens for it; see postToEventBus.
        postToEventBus(
            PmnLoadStatus(
                LoadStatus.LOADING,
                networkModel.name,
                fetchOptions.networkInstanceId
            )
        )

        // Taken just before the fetch so latency covers the whole adapter fetch. The same value
        // goes to both the timeout path and the listener, keeping their latencies comparable.
        val startTime = clockHelper.currentTimeMillis
        // PMN is decided from the options rather than from the builder flag: only
        // processProgrammaticResponse sets pmnAd.
        val isPmn = fetchOptions.pmnAd != null
        // fetch starts the network request now. withTimeout returns a separate future that fails
        // after timeoutSeconds if the fetch has not finished by then.
        val fetchResultFuture = adNetwork.fetch(fetchOptions).withTimeout(
            timeoutSeconds = timeoutSeconds,
            isPmn = isPmn,
            networkModel = networkModel,
            mediationAuctionInfo = mediationAuctionInfo,
            startTime = startTime
        )

        val reporter = analyticsReporter as AnalyticsReporterImpl
        // The PMN and FMP load-request events differ in event type and in whether the network
        // model is attached. Only the FMP event carries the fallback flag.
        if (isPmn) {
            val eventBuilder = reporter.eventFactory.createEvent(
                type = AnalyticsEventType.PMN_LOAD_REQUEST
            )
            val loadRequestEvent = AnalyticsReporterImpl.populateEventBase(
                baseEventBuilder = reporter.applyAutoRequestingFlag(
                    baseEventBuilder = eventBuilder,
                    adType = placement.adType,
                    placementId = placement.id
                ),
                networkModel = networkModel,
                adUnit = adUnit,
                mediationRequest = mediationRequest,
                mediationAuctionInfo = mediationAuctionInfo
            ).also {
                it.privacyParams = reporter.privacyParamsFactory.create()
            }

            reporter.blockingEventSender.postEventSync(loadRequestEvent, "event", loadRequestEvent, false)
        } else {
            val eventBuilder = reporter.eventFactory.createEvent(
                type = AnalyticsEventType.FMP_LOAD_REQUEST
            )
            val loadRequestEvent = AnalyticsReporterImpl.populateEventBase(
                baseEventBuilder = reporter.applyAutoRequestingFlag(
                    baseEventBuilder = eventBuilder,
                    adType = placement.adType,
                    placementId = placement.id
                ),
                networkModel = null,
                adUnit = adUnit,
                mediationRequest = mediationRequest,
                mediationAuctionInfo = mediationAuctionInfo
            ).also {
                it.privacyParams = reporter.privacyParamsFactory.create()
                it.customParameters["fallback"] = fallback
            }

            reporter.blockingEventSender.postEventSync(loadRequestEvent, "event", loadRequestEvent, false)
        }

        val fetchCompletionListener = FetchCompletionListener(
            isPmn,
            timeoutSeconds,
            this,
            fetchOptions,
            networkModel,
            adNetwork,
            mediationAuctionInfo,
            name,
            startTime
        )

        // The listener is attached to the timed future, so it sees either the fetch result or the
        // timeout. A result arriving after a timeout is handled separately inside withTimeout.
        fetchResultFuture.addListener(fetchCompletionListener, scheduledExecutorService)
    }

    /**
     * Wraps the holder's resultFuture with a timeout on scheduledExecutorService and returns the
     * wrapper, leaving the original future running. With a 10-second timeout, a result arriving at
     * 14 seconds still reaches onFetchCompleted as a late load.
     */
    fun FetchResultHolder.withTimeout(
        timeoutSeconds: Int,
        isPmn: Boolean,
        networkModel: NetworkModel,
        mediationAuctionInfo: AuctionData,
        startTime: Long
    ): SettableFuture<FetchResult> {
        // Captured so the nested listener, which runs later on the executor, reports through this
        // request.
        val auctionRequest = this@AuctionRequest
        val originalFuture = this.resultFuture
        return FutureUtils
            .addTimeout(originalFuture, scheduledExecutorService, timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .also {
                it.addListener(
                    { _, throwable ->

                        // On timeout, keep tracking the original fetch so a late result is still reported
                        if (FutureUtils.isTimeout(throwable)) {
                            // Registered only after a timeout, so results that arrive in time are
                            // never reported as late.
                            originalFuture.addListener(
                                { fetchResult, fetchThrowable ->
                                    onFetchCompleted(
                                        isPmn = isPmn,
                                        networkModel = networkModel,
                                        mediationAuctionInfo = mediationAuctionInfo,
                                        fetchResult = fetchResult,
                                        throwable = fetchThrowable,
                                        auctionRequest = auctionRequest,
                                        startTime = startTime
                                    )
                                },
                                scheduledExecutorService
                            )
                        }

                    }, scheduledExecutorService
                )
            }
    }

    companion object {
        /**
         * Skips building a message when no receiver is registered. Otherwise the status rides as
         * the message obj on the bus's main-thread Handler, so receivers handle it on that
         * Handler's thread after this call returns.
         */
        @JvmStatic
        fun postToEventBus(pmnLoadStatus: PmnLoadStatus) {
            // 19 is the event bus code for load status updates
            if (EventBus.hasReceivers(19)) {
                val eventBusMainThread: Handler = EventBus.eventBusMainThread
                eventBusMainThread
                    .obtainMessage(19)
                    .apply {
                        obj = pmnLoadStatus
                    }
                    .also {
                        eventBusMainThread.sendMessage(it)
                    }
            }
        }

        /**
         * Reports a fetch that finished after its timeout as a PMN or FMP late-load event. One
         * event is posted unless the fetch was canceled or both fetchResult and throwable are
         * null.
         */
        @JvmStatic
        fun onFetchCompleted(
            isPmn: Boolean,
            networkModel: NetworkModel,
            mediationAuctionInfo: AuctionData,
            fetchResult: FetchResult?,
            throwable: Throwable?,
            auctionRequest: AuctionRequest,
            startTime: Long
        ) {
            if (fetchResult != null) {
                val fetchFailure: FetchFailure? = fetchResult.fetchFailure
                // A canceled fetch is not treated as a late load, so nothing is reported.
                if (fetchFailure != null && fetchFailure.errorType == RequestFailure.CANCELED) {
                    return
                }
            }

            val now = auctionRequest.clockHelper.currentTimeMillis
            // Elapsed clock time since the fetch started: start 1000 and now 13500 give 12500.
            // This value is sent as latency in every late event below.
            val timeToLoad = now - startTime

            if (isPmn) {
                (auctionRequest.analyticsReporter as AnalyticsReporterImpl).apply {
                    when (fetchResult) {
                        // A null result with a throwable reports the throwable's message; a null
                        // result with no throwable reports nothing.
                        null -> {
                            throwable?.let {
                                trackPmnLateLoadError(
                                    networkModel = networkModel,
                                    placement = auctionRequest.placement,
                                    adUnit = auctionRequest.adUnit,
                                    mediationRequest = auctionRequest.mediationRequest,
                                    mediationAuctionInfo = mediationAuctionInfo,
                                    fetchSubstatus = "The following error arose when fetching the network: ${throwable.message}",
                                    latency = timeToLoad
                                )
                            }
                        }
                        else -> {
                            // A result that exists but is unsuccessful gets a fixed substatus
                            // instead of an error message.
                            if (!fetchResult.isSuccess) {
                                trackPmnLateLoadError(
                                    networkModel = networkModel,
                                    placement = auctionRequest.placement,
                                    adUnit = auctionRequest.adUnit,
                                    mediationRequest = auctionRequest.mediationRequest,
                                    mediationAuctionInfo = mediationAuctionInfo,
                                    fetchSubstatus = "The fetch was unsuccessful",
                                    latency = timeToLoad
                                )
                            } else {
                                val eventBuilder = eventFactory.createEvent(
                                    type = AnalyticsEventType.PMN_LATE_LOAD_SUCCESS
                                )
                                // The PMN success event attaches the network model and records
                                // latency as a custom parameter.
                                val successEvent = AnalyticsReporterImpl.populateEventBase(
                                    baseEventBuilder = applyAutoRequestingFlag(
                                        baseEventBuilder = eventBuilder,
                                        adType = auctionRequest.placement.adType,
                                        placementId = auctionRequest.placement.id
                                    ),
                                    networkModel = networkModel,
                                    adUnit = auctionRequest.adUnit,
                                    mediationRequest = auctionRequest.mediationRequest,
                                    mediationAuctionInfo = mediationAuctionInfo
                                ).also {
                                    it.privacyParams = privacyParamsFactory.create()
                                    it.customParameters["latency"] = timeToLoad
                                }

                                blockingEventSender.postEventSync(successEvent, "event", successEvent, false)
                            }
                        }
                    }
                }
            } else {
                (auctionRequest.analyticsReporter as AnalyticsReporterImpl).apply {
                    when (fetchResult) {
                        null -> {
                            throwable?.let {
                                // Same rules as the PMN branch, but FMP error events also pass the
                                // fallback flag.
                                trackFmpLateLoadError(
                                    placement = auctionRequest.placement,
                                    adUnit = auctionRequest.adUnit,
                                    mediationRequest = auctionRequest.mediationRequest,
                                    mediationAuctionInfo = mediationAuctionInfo,
                                    fetchSubstatus = "The following error arose when fetching the network: ${throwable.message}",
                                    latency = timeToLoad,
                                    isFallback = auctionRequest.fallback
                                )
                            }
                        }
                        else -> {
                            if (!fetchResult.isSuccess) {
                                trackFmpLateLoadError(
                                    placement = auctionRequest.placement,
                                    adUnit = auctionRequest.adUnit,
                                    mediationRequest = auctionRequest.mediationRequest,
                                    mediationAuctionInfo = mediationAuctionInfo,
                                    fetchSubstatus = "The fetch was unsuccessful",
                                    latency = timeToLoad,
                                    isFallback = auctionRequest.fallback
                                )
                            } else {
                                val eventBuilder = eventFactory.createEvent(
                                    type = AnalyticsEventType.FMP_LATE_LOAD_SUCCESS
                                )
                                // The FMP success event omits the network model but, unlike PMN,
                                // also records the fallback flag.
                                val successEvent = AnalyticsReporterImpl.populateEventBase(
                                    baseEventBuilder = applyAutoRequestingFlag(
                                        baseEventBuilder = eventBuilder,
                                        adType = auctionRequest.placement.adType,
                                        placementId = auctionRequest.placement.id
                                    ),
                                    networkModel = null,
                                    adUnit = auctionRequest.adUnit,
                                    mediationRequest = auctionRequest.mediationRequest,
                                    mediationAuctionInfo = mediationAuctionInfo
                                ).also {
                                    it.privacyParams = privacyParamsFactory.create()
                                    it.customParameters["latency"] = timeToLoad
                                    it.customParameters["fallback"] = auctionRequest.fallback
                                }

                                blockingEventSender.postEventSync(successEvent, "event", successEvent, false)
                            }
                        }
                    }
                }
            }
        }
    }
}
