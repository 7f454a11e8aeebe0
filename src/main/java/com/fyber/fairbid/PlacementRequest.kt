/*
 * Runs one ad request for a placement and reports its outcome. requestAd first checks the
 * placement, capping, ad type, ad unit, fill cooldown and request throttling. It then sorts the ad
 * unit's networks into buckets and starts the non-traditional fetches, the programmatic info fetch
 * and the waterfall. Results pass through a chain of futures whose listeners run on
 * executorService: the waterfall result goes to onNetworkResults (audit result and auction), then
 * onAuctionResult (network result), then onFinalResult (fill or fallback selection). onFinalResult
 * completes the future returned by requestAd, and that future's listener onRequestResult sends the
 * fill or no-fill analytics event.
 */
package com.fyber.fairbid

import android.os.Handler
import android.os.Message
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ConfigSectionProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.internal.TrackingIdUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.mediation.adapter.amazon.AmazonAdapter
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService

/**
 * Holds every collaborator one request needs as a public val, so the static companion callbacks
 * can reach them through the PlacementRequest they are handed. All the request logic reads from
 * these vals and never reassigns them.
 */
class PlacementRequest(
    val placement: Placement,
    val adUnit: AdUnit,
    val mediationConfig: MediationConfig,
    val mediationRequest: MediationRequest,
    val clockHelper: Utils.ClockHelper,
    val analyticsReporter: MediationEventReporter,
    val adapterPool: AdapterPool,
    val impressionsStore: ImpressionsStore,
    val executorService: ScheduledExecutorService,
    val fullscreenAdCloseTimestampTracker: FullscreenAdCloseTimestampTracker,
    val idUtils: IdUtils,
    val trackingIdsUtils: TrackingIdUtils,
    val privacyHandler: PrivacyConsentHandler,
    val screenUtils: ScreenUtils,
    val userSessionTracker: UserSessionTracker,
    val fetchResultFactory: FetchResult.Factory,
    val exchangeFallback: ExchangeFallback,
    val odtHandler: OdtRequestSender,
    val analyticsDataHolder: AnalyticsDataHolder,
    val user: IUser,
    val placementIdProvider: FetchCacheKeyPlacementIdProvider,
) {

    /**
     * Static callbacks and formatters that take the PlacementRequest as an explicit first
     * argument. Listeners registered in requestAd and in the later steps call them on
     * executorService, so each step only runs after the previous future has completed.
     */
    private companion object {
        /**
         * Builds the "adType - name - message" prefix, so "main" with a message "x" becomes
         * "<adType> - main - x". runAuctionForResult uses it as the log formatter for its
         * ObjectLogger.
         */
        @JvmStatic
        fun formatPlacementMessage(
            placementRequest: PlacementRequest,
            message: String
        ) = "${placementRequest.placement.adType} - ${placementRequest.placement.name} - $message"

        /**
         * Listener on the future returned by requestAd, and the last step of every request path
         * that completes that future. A null result returns at once and sends no event. A non-null
         * result is cast to PlacementAdContext, so any other PlacementRequestResult type would
         * throw here. hasSuccessfulFetch decides between the fill and the no-fill event, and both
         * events carry the same latency, tta, close-time and fast-first fields.
         */
        @JvmStatic
        fun onRequestResult(
            placementRequest: PlacementRequest,
            requestResult: PlacementRequestResult?,
            error: Throwable?
        ) {
            requestResult ?: return
            val adContext = requestResult as PlacementAdContext
            val reporter = placementRequest.analyticsReporter
            if (adContext.hasSuccessfulFetch) {
                val currentTimeMillis = reporter.clockHelper.currentTimeMillis
                // Latency counts from the mediation request's own start time, not from requestAd's
                // start time. For example, a start of 1000 and a current time of 1450 gives 450.
                val latency = currentTimeMillis - adContext.mediationRequest.timeStartedAt
                val event = reporter.withPlacement(
                    reporter.eventFactory.createEvent(AnalyticsEventType.AD_REQUEST_FILL),
                    adContext.placement.adType,
                    adContext.placement.id
                )
                MediationEventReporter.addRequestResultData(event, adContext)
                // Only the fill event carries instance data, taken from the winning instance of
                // the context.
                event.instanceData = MediationEventReporter.instanceData(adContext.winnerInstance())
                event.sessionInfo = reporter.sessionInfoProvider.currentSessionInfo()
                event.customParams["latency"] = latency
                // This is the same "tta" setting, with the same default of 60, that requestAd
                // multiplies by 1000 to get the waterfall timeout.
                event.customParams["tta"] = adContext.adUnit.settings.get("tta", 60)
                if (adContext.placement.adType != Constants.AdType.BANNER) {
                    // Removing the close timestamp means each recorded fullscreen close is
                    // reported at most once. A stored -123 is reported as 0 and no stored entry is
                    // reported as null. Any other value gives the elapsed time, so a close at 5000
                    // with now at 8000 gives 3000. Banner requests never touch the tracker.
                    val closedAt = reporter.fullscreenAdCloseTimestampTracker.closeTimestamps.remove(adContext.placement.id)
                    event.customParams["time_since_ad_closed"] =
                        closedAt?.let { if (it == -123L) 0L else currentTimeMillis - it }
                }
                event.customParams["fast_first_request"] = adContext.mediationRequest.isFastFirstRequest
                // On a fill, the ecpm and fallback fields are added only when the context has a
                // result source. Without one the event has none of these four keys.
                adContext.resultSource?.let { source ->
                    event.customParams["ecpm"] = MediationEventReporter.ecpmOf(adContext.networkResult)
                    event.customParams["fallback"] = source.isFallback
                    event.customParams["fallback_name"] = source.fallbackName
                    event.customParams["fallback_reason"] = source.fallbackReason?.reasonName
                }
                reporter.eventSender.sendEvent(event, false)
            } else {
                val currentTimeMillis = reporter.clockHelper.currentTimeMillis
                val latency = currentTimeMillis - adContext.mediationRequest.timeStartedAt
                val event = reporter.withPlacement(
                    reporter.eventFactory.createEvent(AnalyticsEventType.AD_REQUEST_NO_FILL),
                    adContext.placement.adType,
                    adContext.placement.id
                )
                MediationEventReporter.addRequestResultData(event, adContext)
                event.sessionInfo = reporter.sessionInfoProvider.currentSessionInfo()
                event.customParams["latency"] = latency
                event.customParams["tta"] = adContext.adUnit.settings.get("tta", 60)
                if (adContext.placement.adType != Constants.AdType.BANNER) {
                    val closedAt = reporter.fullscreenAdCloseTimestampTracker.closeTimestamps.remove(adContext.placement.id)
                    event.customParams["time_since_ad_closed"] =
                        closedAt?.let { if (it == -123L) 0L else currentTimeMillis - it }
                }
                event.customParams["fast_first_request"] = adContext.mediationRequest.isFastFirstRequest
                // On no fill, the result source is preferred and the marketplace fallback set in
                // onFinalResult is used in its place. When both are null, fallback is false and
                // the name and reason are null.
                val fallback = adContext.resultSource ?: adContext.marketplaceFallback
                event.customParams["fallback"] = fallback?.isFallback ?: false
                event.customParams["fallback_name"] = fallback?.fallbackName
                event.customParams["fallback_reason"] = fallback?.fallbackReason?.reasonName
                reporter.eventSender.sendEvent(event, false)
            }
            // The summary is built lazily inside the debug lambda. run makes placementRequest the
            // receiver, which the member extension formatRequestResult needs.
            Logger.debug { placementRequest.run { requestResult.formatRequestResult() } }
        }

        /**
         * Produces the same "adType - name - message" text as formatPlacementMessage.
         * runMarketplaceAuction uses it as its log formatter.
         */
        @JvmStatic
        fun formatAdTypeMessage(
            placementRequest: PlacementRequest,
            message: String
        ) = "${placementRequest.placement.adType} - ${placementRequest.placement.name} - $message"

        /**
         * Listener on the waterfall's result future and the second step of the chain. It merges
         * the waterfall and non-traditional results into one audit result and then obtains an
         * auction result future. The listener it registers passes that result and the audit result
         * on to onAuctionResult. resultFuture is requestAd's own future and is threaded through
         * unchanged until onFinalResult.
         */
        @JvmStatic
        fun onNetworkResults(
            placementRequest: PlacementRequest,
            nonTraditionalRequest: NonTraditionalNetworksRequest,
            requestStartTime: Long,
            programmaticInfoFuture: SettableFuture<*>,
            resultFuture: SettableFuture<PlacementRequestResult>,
            waterfallResults: WaterfallResults?,
            error: Throwable?
        ) {
            // buildAuditResult also collects the pending non-traditional fetches, and it logs the
            // error when waterfallResults is null.
            val auditResult =
                placementRequest.buildAuditResult(nonTraditionalRequest, waterfallResults, requestStartTime, error)
            val userSessionTracker = placementRequest.userSessionTracker
            val trackingIdsUtils = placementRequest.trackingIdsUtils
            val privacyHandler = placementRequest.privacyHandler
            val auctionResultFuture: SettableFuture<AuctionResult3>
            // With no marketplace URL no auction is requested. The future is completed at once
            // with a NoUrlAuctionResult whose start and end are the same instant, and
            // onAuctionResult turns it into an AuctionRunException.
            if (placementRequest.adUnit.marketplaceUrl.isEmpty()) {
                Logger.debug("PlacementRequest - Cannot run auction - returning mediation result right away")
                val currentTimeMillis = placementRequest.clockHelper.currentTimeMillis
                auctionResultFuture = SettableFuture.create<AuctionResult3>().also {
                    it.set(NoUrlAuctionResult(currentTimeMillis, currentTimeMillis))
                }
            } else {
                // The requester is handed the programmatic info future started in requestAd, so
                // that fetch may still be running when the auction starts.
                val auctionRequester = AuctionRequester(
                    placementRequest.mediationRequest,
                    programmaticInfoFuture,
                    placementRequest.placement,
                    placementRequest.adUnit,
                    placementRequest.mediationConfig.exchangeData,
                    placementRequest.adapterPool,
                    placementRequest.executorService,
                    placementRequest.clockHelper,
                    placementRequest.idUtils,
                    placementRequest.analyticsReporter,
                    false,
                    false,
                    null,
                    SettableFuture.create(),
                    placementRequest.analyticsDataHolder,
                )
                Logger.debug(
                    "PlacementRequest - AuctionAgent ($auctionRequester)  created for placement - " +
                        "${placementRequest.placement.name}(id: ${placementRequest.placement.id})"
                )
                // The !! makes a missing config section for this ad type throw inside this
                // listener, and then no auction is started.
                val configSection = ConfigSectionProvider.getConfigSection(
                    placementRequest.mediationConfig.sdkConfiguration,
                    placementRequest.placement.adType
                )!!
                val privacyConfig = SdkHolder.instance.privacyConfig
                val adUnit = placementRequest.adUnit
                // The auction timeout comes from the ad unit's "auction_request_timeout" setting,
                // with a default of 5. "disable_marketplace" defaults to false. The advertising-id
                // flag from the privacy config is passed negated.
                auctionResultFuture = auctionRequester.startAuction(
                    adUnit.marketplaceUrl,
                    adUnit.settings.get("auction_request_timeout", 5),
                    auditResult,
                    configSection.get("disable_marketplace", false),
                    userSessionTracker,
                    trackingIdsUtils,
                    privacyHandler,
                    !privacyConfig.advertisingIdEnabled,
                    placementRequest.odtHandler,
                    placementRequest.user,
                )
            }
            // Whatever the auction future yields, value or error, goes to onAuctionResult on
            // executorService together with the audit result built above.
            auctionResultFuture.addListener(
                SettableFuture.Listener<AuctionResult3> { auctionResult, auctionError ->
                    onAuctionResult(
                        placementRequest,
                        auditResult,
                        requestStartTime,
                        resultFuture,
                        auctionResult,
                        auctionError
                    )
                },
                placementRequest.executorService,
            )
        }

        /**
         * Third step of the chain: turns the auction outcome into a future of the network result
         * to use. An AuctionResult resolves to the audit winner. A PmnAdAuctionEntry or
         * MarketplaceAuction is processed by an AuctionRequest. A timeout or no-URL result becomes
         * a failed future. A null result propagates the listener error, or "Unknown error" when
         * there is none.
         */
        @JvmStatic
        fun onAuctionResult(
            placementRequest: PlacementRequest,
            auditResult: WaterfallAuditResult,
            requestStartTime: Long,
            resultFuture: SettableFuture<PlacementRequestResult>,
            auctionResult: AuctionResult3?,
            error: Throwable?
        ) {
            val networkResultFuture: SettableFuture<NetworkResult>
            // An AuctionResult uses the waterfall audit's winner directly. When no network filled,
            // the future fails with NoNetworkResultException and onFinalResult goes down its
            // fallback path.
            if (auctionResult is AuctionResult) {
                networkResultFuture = SettableFuture.create()
                val winner = auditResult.winner
                if (winner != null) {
                    networkResultFuture.set(winner)
                } else {
                    networkResultFuture.setException(NoNetworkResultException())
                }
            } else if (auctionResult is PmnAdAuctionEntry) {
                networkResultFuture = placementRequest.runAuctionForResult(auctionResult)
            } else if (auctionResult is MarketplaceAuction) {
                networkResultFuture = placementRequest.runMarketplaceAuction(auctionResult)
            } else if (auctionResult is AuctionTimeoutResult) {
                networkResultFuture = SettableFuture.create<NetworkResult>().also {
                    it.setException(AuctionTimeoutException())
                }
            } else if (auctionResult is NoUrlAuctionResult) {
                networkResultFuture = SettableFuture.create<NetworkResult>().also {
                    it.setException(
                        AuctionRunException(
                            Exception(
                                "No auction run - there was no url"
                            )
                        )
                    )
                }
            } else {
                // This branch covers a null auction result and any type not matched above.
                networkResultFuture = SettableFuture.create()
                if (error != null) {
                    Logger.debug("PlacementRequest - Auction failed - ${error.localizedMessage ?: "Unknown error"}")
                    networkResultFuture.setException(error)
                } else {
                    networkResultFuture.setException(
                        AuctionRunException(
                            Exception(
                                "Unknown error"
                            )
                        )
                    )
                }
            }
            // The network result and any failure both go to onFinalResult, which also needs the
            // auction result to tell which fallback info applies.
            networkResultFuture.addListener(
                SettableFuture.Listener<NetworkResult> { networkResult, networkError ->
                    onFinalResult(
                        placementRequest,
                        requestStartTime,
                        auditResult,
                        auctionResult,
                        resultFuture,
                        networkResult,
                        networkError
                    )
                },
                placementRequest.executorService,
            )
        }

        /**
         * Last step of the chain: builds the PlacementAdContext that completes requestAd's future.
         * A successful network result is used directly. A failed AuctionResult outcome retries
         * with the audit winner. A test suite request with no fill gets a context without a
         * result. Every other case walks the configured fallback modes.
         */
        @JvmStatic
        fun onFinalResult(
            placementRequest: PlacementRequest,
            requestStartTime: Long,
            auditResult: WaterfallAuditResult,
            auctionResult: AuctionResult3?,
            resultFuture: SettableFuture<PlacementRequestResult>,
            networkResult: NetworkResult?,
            error: Throwable?
        ) {
            val currentTimeMillis = placementRequest.clockHelper.currentTimeMillis
            // A successful fetch is labelled with ExchangeFallbackInfo when the auction returned
            // an AuctionResult, and with DirectFallbackInfo otherwise.
            val adContext: PlacementAdContext? =
                if (networkResult != null && networkResult.fetchResult.isSuccess) {
                    PlacementAdContext(
                        placementRequest.placement,
                        placementRequest.adUnit,
                        placementRequest.mediationRequest,
                        requestStartTime,
                        currentTimeMillis,
                        auditResult,
                        auctionResult,
                        placementRequest.exchangeFallback,
                        networkResult,
                        if (auctionResult is AuctionResult) ExchangeFallbackInfo.instance else DirectFallbackInfo.instance,
                    )
                } else if (auctionResult is AuctionResult) {
                    // The network result failed or is missing, but the auction pointed to the
                    // waterfall. The audit winner is used again, and a null winner falls through
                    // to the fallback path.
                    val winner = auditResult.winner
                    if (winner != null) {
                        PlacementAdContext(
                            placementRequest.placement,
                            placementRequest.adUnit,
                            placementRequest.mediationRequest,
                            requestStartTime,
                            currentTimeMillis,
                            auditResult,
                            auctionResult,
                            placementRequest.exchangeFallback,
                            winner,
                            ExchangeFallbackInfo.instance,
                        )
                    } else {
                        Logger.debug("PlacementRequest - The auction returned a TMN fill but there's none available")
                        null
                    }
                } else {
                    null
                }
            val requestResultFuture: SettableFuture<PlacementRequestResult>
            if (adContext != null) {
                requestResultFuture = SettableFuture.create()
                requestResultFuture.set(adContext)
            } else if (placementRequest.mediationRequest.isTestSuiteRequest) {
                requestResultFuture = SettableFuture.create()
                requestResultFuture.set(
                    PlacementAdContext(
                        placementRequest.placement,
                        placementRequest.adUnit,
                        placementRequest.mediationRequest,
                        requestStartTime,
                        currentTimeMillis,
                        auditResult,
                        auctionResult,
                        placementRequest.exchangeFallback,
                    )
                )
            } else {
                // Picks the failure to map into a fallback reason. A failed network result becomes
                // an ExchangeException for a marketplace network, or an AdException for any other
                // network, with its fetch failure message or "Unknown error". Without a failed
                // result, the listener's error is used, which may be null.
                val failure = networkResult?.takeIf { !it.fetchResult.isSuccess }
                    ?.let { failedResult ->
                        val errorMessage =
                            failedResult.fetchResult.fetchFailure?.message
                                ?: "Unknown error"
                        when (failedResult.networkModel.networkType) {
                            NetworkType.FYBER_MARKET_PLACE -> ExchangeException(
                                errorMessage
                            )

                            else -> AdException(errorMessage)
                        }
                    }
                    ?: error
                val exchangeFallback = placementRequest.exchangeFallback
                val auctionFailure = AdapterException2.map(failure)
                requestResultFuture = SettableFuture.create()
                val request = placementRequest.mediationRequest
                val settings = placementRequest.adUnit.settings

                // A fallback fill replacer never falls back
                val fallbackModes: List<FallbackMode> = if (request.isFallbackFillReplacer) {
                    listOf(FallbackMode.NONE)
                } else {
                    val modes: List<FallbackMode> = if (request.adType == Constants.AdType.BANNER) {
                        // Banner ad allows either WATERFALL or NONE fallback
                        if (settings.get(
                                "fallback_mode_on_request",
                                FallbackModeDefaults.defaultMode
                            ) == FallbackMode.NONE
                        ) {
                            // An empty mode list makes selectFallback return a check with no
                            // network result straight away.
                            emptyList()
                        } else {
                            listOf(FallbackMode.WATERFALL)
                        }
                    } else {
                        // The fallback order depends on the position of the configured mode in FallbackMode
                        when (settings.get(
                            "fallback_mode_on_request",
                            FallbackModeDefaults.defaultMode,
                        ).ordinal) {
                            // The cases here mean: ordinal 0 tries the waterfall and then the
                            // exchange, 1 tries the exchange and then the waterfall, 3 decides by
                            // price, and 2 or any other ordinal tries no fallback.
                            0 -> listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)

                            1 -> listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)

                            3 -> {
                                // The comparison uses the audit winner's model price, or 0.0 when
                                // there is no winner. An exchange price of 1.5 against 1.2 puts
                                // the exchange first. Equal prices also put the exchange first. A
                                // price of 1.0 against 1.2 puts the waterfall first. No exchange
                                // price at all leaves the waterfall only.
                                val tmnModel = auditResult.winner?.networkModel
                                exchangeFallback.fallbackPrice()?.let { exchangePrice ->
                                    // The exchange goes first when its price is at least the TMN fill's
                                    if (exchangePrice.toDouble() - (tmnModel?.price ?: 0.0) >= 0.0) {
                                        listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                                    } else {
                                        listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                                    }
                                } ?: listOf(FallbackMode.WATERFALL)
                            }

                            else -> emptyList()
                        }
                    }
                    // A waterfall fallback that is not the first option comes after the exchange
                    modes.mapIndexed { index, fallbackMode ->
                        if (index > 0 && fallbackMode == FallbackMode.WATERFALL) {
                            // For example, [EXCHANGE, WATERFALL] becomes [EXCHANGE,
                            // WATERFALL_AFTER_EXCHANGE], while [WATERFALL, EXCHANGE] is unchanged.
                            // tryFallback uses this mode to label the waterfall fill as coming
                            // after a not-yet-loaded exchange.
                            FallbackMode.WATERFALL_AFTER_EXCHANGE
                        } else {
                            fallbackMode
                        }
                    }
                }

                // Modes are tried in list order and the first mode that yields a winner ends the
                // walk. The check records the time at which selection finished, and that time
                // becomes the context's end time.
                val fallbackCheck = placementRequest.selectFallback(
                    fallbackModes,
                    auditResult,
                    exchangeFallback,
                    auctionFailure.reason,
                )
                val isExchangeNotLoaded = placementRequest.exchangeFallback.state == ExchangeFallbackState.NOT_LOADED
                // A marketplace fallback marker with reason AUCTION is attached only when the
                // exchange was a configured option, was still not loaded, and no fallback produced
                // a result. onRequestResult reports it in the no-fill event when there is no
                // result source.
                val marketplaceFallback =
                    if (FallbackMode.EXCHANGE in fallbackModes && isExchangeNotLoaded && fallbackCheck.networkResult == null) {
                        DtxExchangeFallback(FallbackReason.AUCTION)
                    } else {
                        null
                    }
                // The network result and fallback info come from the fallback check and may be
                // null, which gives a no-fill context.
                requestResultFuture.set(
                    PlacementAdContext(
                        placementRequest.placement,
                        placementRequest.adUnit,
                        placementRequest.mediationRequest,
                        requestStartTime,
                        fallbackCheck.timeMillis,
                        auditResult,
                        auctionResult,
                        placementRequest.exchangeFallback,
                        fallbackCheck.networkResult,
                        fallbackCheck.fallbackInfo,
                        marketplaceFallback,
                    )
                )
            }
            // Completes resultFuture, which is requestAd's future and so triggers onRequestResult,
            // from whichever branch built requestResultFuture.
            FutureUtils.chain(requestResultFuture, resultFuture, placementRequest.executorService)
        }

        /**
         * Callback handed to the exchange fallback fetch in tryFallback. It builds a NetworkModel
         * for the marketplace with the instance id "<placement name>-fallback" and the auction
         * price, or 0.0 when there is no auction data. It then records the fallback with the given
         * reason through trackAuctionFallback.
         */
        @JvmStatic
        fun onFallbackAuction(
            placementRequest: PlacementRequest,
            reason: FallbackReason,
            auctionResult: AuctionResult3,
        ) {
            val adType = placementRequest.placement.adType
            val adUnitId = placementRequest.adUnit.id
            val name = placementRequest.placement.name
            val auctionData = auctionResult.auctionData()
            val price = auctionData?.price ?: 0.0
            val instanceId = "$name-fallback"
            val model = NetworkModel(
                Network.FYBERMARKETPLACE.canonicalName,
                -1,
                adType,
                NetworkType.FYBER_MARKET_PLACE,
                adUnitId,
                instanceId,
                emptyList(),
                emptyMap(),
                0.0,
                price,
                0.0,
                0.0,
                NetworkInstanceConfig.EMPTY,
                0,
            )
            val marketplaceFallback = DtxExchangeFallback(reason)
            placementRequest.analyticsReporter.trackAuctionFallback(
                model,
                placementRequest.adUnit,
                placementRequest.mediationRequest,
                marketplaceFallback,
            )
        }

        /**
         * Builds the boxed debug text logged when a waterfall starts. It shows the request data,
         * every waterfall entry, the non-traditional and programmatic network lists, and the
         * marketplace URL. An empty waterfall is shown as a single "None" node.
         */
        @JvmStatic
        fun formatWaterfallDebug(
            placementRequest: PlacementRequest,
            waterfall: WaterfallMediator,
            map: Map<BucketType, List<NetworkModel>>
        ): String {
            val placement = placementRequest.placement
            val adUnit = placementRequest.adUnit
            val nonTraditionalNetworks = map[BucketType.NON_TRADITIONAL]
            val programmaticNetworks = map[BucketType.PROGRAMMATIC]

            val title = "Requested placement - ${placement.name} (id: ${placement.id}) with ad type - ${placement.adType}"

            val waterfallNetworks =
                if (waterfall.entries.isEmpty()) listOf(TreeNode("None", emptyList()))
                else waterfall.entries.map { entry ->
                    TreeNode(
                        "Network name: ${entry.networkModel.name}",
                        buildList(3) {
                            add(TreeNode("instance id: ${entry.networkModel.instanceId}", emptyList()))
                            add(TreeNode("pricing value: ${entry.networkModel.price}", emptyList()))
                            // The fetch result line is left out only for a failed entry whose
                            // failure is NOT_YET_REQUESTED. A success shows "Fill" and any other
                            // failure shows its text.
                            if (entry.fetchResult.isSuccess || entry.fetchResult.fetchFailure?.errorType != RequestFailure.NOT_YET_REQUESTED) {
                                add(
                                    TreeNode(
                                        "fetch result: ${if (entry.fetchResult.isSuccess) "Fill" else "${entry.fetchResult.fetchFailure}"}",
                                        emptyList()
                                    )
                                )
                            }
                        }
                    )
                }

            // AdUnit.EMPTY has no usable URL, so the text "No URL found" is shown in its place.
            val marketplaceUrl = "Fyber Marketplace URL:\n\t" +
                if (adUnit != AdUnit.EMPTY) adUnit.marketplaceUrl
                else "No URL found"

            // Each "\n            |" piece is a margin marker that trimMargin at the return strips
            // down to a plain line break. A doubled marker leaves an empty line between sections.
            // Rendered lines without the marker are left unchanged.
            val body = BenchmarkUtils.formatRequestData(waterfall.mediationRequest).render() +
                "\n            |\n            |" +
                TreeNode(
                    "Waterfall Mediation Networks",
                    waterfallNetworks
                ).render() +
                "\n            |" +
                NetworkListFormatter.formatNetworkList(
                    "Non traditional Networks",
                    nonTraditionalNetworks,
                    false
                ) +
                "\n            |" +
                NetworkListFormatter.formatNetworkList(
                    "Programmatic Networks",
                    programmaticNetworks,
                    true
                ) +
                "\n            |\n            |" +
                marketplaceUrl

            return " \n" + BenchmarkUtils.formatBox(title, body.trimMargin())
        }

    }

    /**
     * Entry point of the request. It returns a future that completes with a PlacementRequestResult
     * or is replaced by an earlier fill's future. The listener is registered before any check, so
     * every path that completes this future, whether rejected, throttled or fetched, reaches
     * onRequestResult. A check that fails leaves the checks block and completes the future with an
     * empty context at the end.
     */
    fun requestAd(
        onRequestStarted: OnRequestStartedCallback,
        requestedAdType: Constants.AdType,
        placementsHandler: PlacementsHandler,
        programmaticNetworkInfoRetriever: ProgrammaticNetworkInfoRetriever
    ): SettableFuture<PlacementRequestResult> {
        val future =
            SettableFuture.create<PlacementRequestResult>()
        // Captured once and used as the start time of whichever result this request ends with.
        val currentTimeMillis = clockHelper.currentTimeMillis

        future.addListener(
            SettableFuture.Listener<PlacementRequestResult> { requestResult, error ->
                onRequestResult(
                    this,
                    requestResult,
                    error
                )
            },
            executorService,
        )
        val adType = placement.adType

        // Each return@checks skips the whole request and falls through to the empty-context
        // completion below the block.
        run checks@{
            if (placement == Placement.DUMMY_PLACEMENT) {
                Logger.debug("PlacementRequest - The requested placement does not exist")
                return@checks
            }

            if (placement.isCapped(impressionsStore)) {
                Logger.debug("PlacementRequest - Ad fetch not allowed for placement: \"${placement.name}\" - id: \"${placement.id}\"")
                return@checks
            }

            if (requestedAdType != adType) {
                Logger.debug("PlacementRequest - The placement type \"$adType\" does not match the requested ad type \"$requestedAdType\"")
                return@checks
            }

            if (adUnit == AdUnit.EMPTY) {
                Logger.debug("PlacementRequest - There are no ad units configured within the requested placement")
                return@checks
            }

            // The request is rejected if any one of the ad unit's capping rules is capped for this
            // ad unit id.
            if (adUnit.cappingRules.any { it.isCapped(adUnit.id, impressionsStore) }) {
                Logger.debug("PlacementRequest - Ad fetch not allowed for ad unit: \"${adUnit.name}\"")
                return@checks
            }

            val id = placement.id

            // Banner, test suite and fallback fill replacer requests skip the fill cooldown check
            if (adType != Constants.AdType.BANNER && !mediationRequest.isTestSuiteRequest && !mediationRequest.isFallbackFillReplacer) {
                // Check for a previous fill for the same placement
                var auditResultFuture = placementsHandler.getAuditResultFuture(id, adType)
                // An earlier request's future is reused only when it has already completed with a
                // successful fill still inside its cooldown. A future that is pending, failed, or
                // completed without a fill is cleared, so a new request runs.
                if (auditResultFuture != null) {
                    val previousResult = if (auditResultFuture.isDone) {
                        try {
                            // A future that completed with an exception is treated as having no
                            // earlier result.
                            auditResultFuture.get()
                        } catch (e: Exception) {
                            Logger.debug("Error getting the result - $e")
                            null
                        }
                    } else {
                        null
                    }
                    if (previousResult != null) {
                        val previousContext = previousResult as PlacementAdContext
                        if (previousContext.hasSuccessfulFetch) {
                            Logger.debug(
                                String.format(
                                    Locale.ENGLISH,
                                    "Placement %d for ad type %s " +
                                        "has been requested before and has a fill.\n|" +
                                        "Checking for cooldown period...", id, adType
                                )
                            )

                            val now = clockHelper.currentTimeMillis
                            Logger.debug(
                                "Cooldown time = ${previousContext.adUnit.cooldown} s",
                                previousContext.adUnit.cooldown
                            )
                            // The comparison is inclusive: with an expiry of 10000, a request at
                            // 10000 still gets the old fill. FILL_COOLDOWN reports the fill's age
                            // from its end time and the cooldown in seconds.
                            if (now <= previousContext.cooldownExpiry) {
                                Logger.debug("Cooldown period is still valid - returning existing fill.")
                                val reporter = analyticsReporter
                                val age = reporter.clockHelper.currentTimeMillis - previousContext.endTime
                                val event = reporter.withPlacement(
                                    reporter.eventFactory.createEvent(AnalyticsEventType.FILL_COOLDOWN),
                                    previousContext.placement.adType,
                                    previousContext.placement.id
                                )
                                MediationEventReporter.addRequestResultData(event, previousResult)
                                event.customParams["age"] = age
                                event.customParams["fill_cooldown_time"] = previousContext.adUnit.cooldown
                                event.sessionInfo = reporter.sessionInfoProvider.currentSessionInfo()
                                reporter.eventSender.sendEvent(event, false)
                            } else {
                                Logger.debug("Cooldown period has expired - proceeding with the request.")
                                // The stale close timestamp for this placement is dropped, so the
                                // new request's fill event does not report time since that close.
                                fullscreenAdCloseTimestampTracker.closeTimestamps.remove(id)
                                auditResultFuture = null
                            }
                        } else {
                            auditResultFuture = null
                        }
                    } else {
                        auditResultFuture = null
                    }
                }
                if (auditResultFuture != null) {
                    // Hands back the earlier fill's future in place of the one created above.
                    return auditResultFuture
                }
            }

            // We should proceed with the request, check throttling rules
            val requestCooldown = ConfigSectionProvider.getConfigSection(
                mediationConfig.sdkConfiguration,
                adType
            )!!.get(
                "request_cooldown",
                RequestCooldown(null)
            )

            // Throttling applies only once the current session's requests for this ad type reach
            // "num_requests", whose default of Int.MAX_VALUE never triggers. The sessions that
            // together span at least "duration" (default 3600) are then summed for impressions.
            // For example, with num_requests 5, a fifth request, and summed impressions of 0
            // against the default of 1, the request is throttled.
            if (userSessionTracker.currentSession.requestsFor(adType) >= requestCooldown.get(
                    "num_requests",
                    Int.MAX_VALUE
                )
            ) {
                val sessions = userSessionTracker.getSessionsTotallingAtLeastDuration(
                    requestCooldown.get("duration", 3600)
                )
                // When no sessions are returned, the request is not throttled.
                if (sessions.isNotEmpty()) {
                    val impressions = sessions.sumOf { sessionState ->
                        sessionState.impressionsFor(adType)
                    }
                    if (impressions < requestCooldown.get("num_impressions", 1)) {
                        val throttledResult = PlacementAdContext(
                            placement,
                            adUnit,
                            mediationRequest,
                            currentTimeMillis,
                            clockHelper.currentTimeMillis,
                        )
                        // The throttled result is an empty context with start and end times, and a
                        // REQUEST_THROTTLED event follows.
                        future.set(throttledResult)
                        val reporter = analyticsReporter
                        val event = reporter.withPlacement(
                            reporter.eventFactory.createEvent(AnalyticsEventType.REQUEST_THROTTLED),
                            placement.adType,
                            placement.id
                        )
                        event.requestData = MediationEventReporter.requestData(mediationRequest)
                        event.sessionInfo = reporter.sessionInfoProvider.currentSessionInfo()
                        reporter.eventSender.sendEvent(event, false)
                        return future
                    }
                }
            }

            val requestStartTime = currentTimeMillis

            // The start callback receives the placement id before any exchange or network work
            // begins.
            onRequestStarted.onStart(id)

            exchangeFallback.prepare()
            // Non-programmatic networks split into NON_TRADITIONAL and TRADITIONAL buckets by
            // network type. A programmatic network stays programmatic only if the pool's adapter
            // for its name is a ProgrammaticNetworkAdapter. Networks in UNSUPPORTED_PROGRAMMATIC
            // are not passed to any fetch here.
            val map = adUnit.networks.groupBy {
                when {
                    it.isProgrammatic.not() -> when (it.networkType) {
                        NetworkType.NON_TRADITIONAL -> BucketType.NON_TRADITIONAL
                        else -> BucketType.TRADITIONAL
                    }

                    adapterPool.getAdapter(it.name, false) !is ProgrammaticNetworkAdapter -> {
                        Logger.debug("Programmatic implementation for \"${it.name}\" missing - filtering it from the programmatic bucket...")
                        BucketType.UNSUPPORTED_PROGRAMMATIC
                    }

                    else -> BucketType.PROGRAMMATIC
                }
            }
            val programmaticNetworks = map[BucketType.PROGRAMMATIC]
            // Started now so it runs alongside the waterfall. The future is handed to the auction
            // requester in onNetworkResults.
            val programmaticInfoFuture =
                programmaticNetworkInfoRetriever.fetch(
                    programmaticNetworks.orEmpty(),
                    mediationRequest,
                    3000L,
                )
            val traditionalNetworks = map[BucketType.TRADITIONAL]
            // The waterfall gets only the traditional bucket. Its timeout argument is the "tta"
            // setting multiplied by 1000, so the default of 60 becomes 60000.
            val waterfall =
                WaterfallMediator(
                    placement,
                    traditionalNetworks.orEmpty(),
                    adapterPool,
                    adUnit.settings.get("tta", 60) * 1000,
                    executorService,
                    impressionsStore,
                    clockHelper,
                    analyticsReporter,
                    fetchResultFactory,
                    screenUtils,
                    mediationRequest,
                    placementIdProvider,
                )
            val nonTraditionalNetworks = map[BucketType.NON_TRADITIONAL]
            val nonTraditionalRequest = NonTraditionalNetworksRequest(
                mediationRequest,
                placement,
                nonTraditionalNetworks.orEmpty(),
                adapterPool,
                impressionsStore,
                screenUtils,
                fetchResultFactory,
                analyticsReporter,
                clockHelper,
                executorService,
                placementIdProvider,
            )
            // The lambda means the debug box is built only when the logger evaluates it.
            Logger.debug {
                formatWaterfallDebug(
                    this,
                    waterfall,
                    map,
                )
            }
            // Non-traditional fetches start before the waterfall. buildAuditResult collects
            // whatever they have finished with once the waterfall completes.
            nonTraditionalRequest.fetchFromNetworks()
            // A fast first request skips the waterfall audit. It sends WATERFALL_AUDIT_SKIPPED and
            // completes the waterfall future with no network results and all entries listed as
            // mediation requests, so the chain moves straight to the auction.
            if (mediationRequest.isFastFirstRequest) {
                val adUnitId = placement.defaultAdUnit.id
                val reporter = analyticsReporter
                val event = reporter.withPlacement(
                    reporter.eventFactory.createEvent(AnalyticsEventType.WATERFALL_AUDIT_SKIPPED),
                    mediationRequest.adType,
                    mediationRequest.placementId
                )
                event.requestData = MediationEventReporter.requestData(mediationRequest)
                event.auditInfo = AuditInfo(adUnitId)
                event.sessionInfo = reporter.sessionInfoProvider.currentSessionInfo()
                reporter.eventSender.sendEvent(event, false)
                waterfall.resultFuture.set(
                    WaterfallResults(
                        emptyList(),
                        waterfall.entries,
                    ),
                )
            } else {
                val adUnitId = placement.defaultAdUnit.id
                val reporter = analyticsReporter
                val event = reporter.withPlacement(
                    reporter.eventFactory.createEvent(AnalyticsEventType.WATERFALL_AUDIT_STARTED),
                    mediationRequest.adType,
                    mediationRequest.placementId
                )
                event.requestData = MediationEventReporter.requestData(mediationRequest)
                event.auditInfo = AuditInfo(adUnitId)
                event.sessionInfo = reporter.sessionInfoProvider.currentSessionInfo()
                reporter.eventSender.sendEvent(event, false)

                // Posts the placement id to the event bus receivers of message 20
                if (EventBus.hasReceivers(20)) {
                    val eventBusMainThread: Handler = EventBus.eventBusMainThread
                    val message: Message = eventBusMainThread.obtainMessage(20)
                    message.obj = placement.id
                    eventBusMainThread.sendMessage(message)
                }

                // The audit timeout is scheduled before the first entry is fetched. With no
                // entries at all, the audit finishes at once and a NO_FILL waterfall event is
                // posted.
                if (waterfall.entryIterator.hasNext()) {
                    waterfall.scheduleAuditTimeout()
                    waterfall.fetchEntry(
                        waterfall.entryIterator.next(),
                        false
                    )
                } else {
                    waterfall.finishAudit()
                    waterfall.postAuctionEvent(WaterfallStatus.NO_FILL)
                }
            }
            // Links the waterfall's completion to onNetworkResults and carries this request's
            // future along as the result future of the chain.
            waterfall.resultFuture.addListener(
                SettableFuture.Listener<WaterfallResults> { waterfallResults, error ->
                    onNetworkResults(
                        this,
                        nonTraditionalRequest,
                        requestStartTime,
                        programmaticInfoFuture,
                        future,
                        waterfallResults,
                        error
                    )
                },
                executorService,
            )
            return future
        }

        // Reached only when a check in the block above failed. The result is an empty context
        // holding the start time and the current time.
        future.set(
            PlacementAdContext(
                placement,
                adUnit,
                mediationRequest,
                currentTimeMillis,
                clockHelper.currentTimeMillis,
            )
        )
        return future
    }

    /**
     * Builds the combined audit result from waterfall and non-traditional fetches. compareAndSet
     * collects the pending non-traditional fetches only on the first call, and later calls reuse
     * the records stored then. A pending fetch whose adapter the pool cannot return is skipped by
     * mapNotNull.
     */
    fun buildAuditResult(
        nonTraditionalRequest: NonTraditionalNetworksRequest,
        waterfallResults: WaterfallResults?,
        requestStartTime: Long,
        error: Throwable?
    ): WaterfallAuditResult {
        val currentTimeMillis = clockHelper.currentTimeMillis
        if (nonTraditionalRequest.active.compareAndSet(false, true)) {
            nonTraditionalRequest.fetchRecords.addAll(nonTraditionalRequest.pendingFetches.mapNotNull { (networkModel, pendingFetch) ->
                val associatedNetwork =
                    synchronized(nonTraditionalRequest.adapterPool) {
                        nonTraditionalRequest.adapterPool.getAdapter(
                            networkModel.name,
                            true
                        )
                    } as BaseNetworkAdapter?

                associatedNetwork?.let {
                    val checkTimeMillis = nonTraditionalRequest.clockHelper.currentTimeMillis
                    Logger.debug("NonTraditionalNetworksRequest - checking fetch result for ${networkModel.name} instance id ${networkModel.instanceId}")
                    // The result defaults to the factory's timeout result. Only a completed future
                    // is read, and an exception while reading it keeps the timeout result.
                    var fetched: Any? = nonTraditionalRequest.fetchResultFactory.timeout
                    val fetchResultFuture = pendingFetch.fetchResultFuture
                    if (fetchResultFuture.isDone) {
                        try {
                            fetched = fetchResultFuture.get()
                        } catch (e: Exception) {
                            Logger.debug("NonTraditionalNetworksRequest - error when getting the fetch result - $e")
                        }
                    }
                    val result = fetched as FetchResult
                    // A timed-out fetch is tracked with the time elapsed from the fetch's start to
                    // this check, together with its force-refresh flag.
                    if (result.fetchFailure?.errorType == RequestFailure.TIMEOUT) {
                        nonTraditionalRequest.analyticsReporter.trackTpnFetchTimeout(
                            nonTraditionalRequest.mediationRequest,
                            networkModel,
                            checkTimeMillis - pendingFetch.startTimeMillis,
                            pendingFetch.forceRefresh
                        )
                    }
                    // The adapter is cast to its concrete type and the cached ad is looked up in
                    // the ready or dirty state. cpm and pricing value each fall back to 0.0 when
                    // there is no cached ad.
                    val amazonAdapter = associatedNetwork as AmazonAdapter
                    val cpm = (amazonAdapter.getCachedAd(
                        networkModel.adType,
                        networkModel.instanceId,
                        nonTraditionalRequest.placementIdProvider.placementIdForSharedInstances(
                            networkModel,
                            nonTraditionalRequest.mediationRequest.placementId
                        ),
                        listOf(AdCacheState.ready, AdCacheState.dirty)
                    ) as AmazonCachedAd?)?.cpm() ?: 0.0
                    val priceValue = (amazonAdapter.getCachedAd(
                        networkModel.adType,
                        networkModel.instanceId,
                        nonTraditionalRequest.placementIdProvider.placementIdForSharedInstances(
                            networkModel,
                            nonTraditionalRequest.mediationRequest.placementId
                        ),
                        listOf(AdCacheState.ready, AdCacheState.dirty)
                    ) as AmazonCachedAd?)?.pricingValue() ?: 0.0
                    // A status event is sent only for fetch results that the mapper turns into a
                    // status.
                    FetchResultMapper.toFetchStatus(result)?.let { status ->
                        NonTraditionalNetworksRequest.sendStatusEvent(
                            networkModel, status, priceValue
                        )
                    }
                    // The cached cpm also serves as the predicted_ecpm and ecpm_override instance
                    // data, and the demand source comes from the adapter by network name.
                    NetworkResult.Builder(
                        result,
                        networkModel,
                        associatedNetwork,
                        nonTraditionalRequest.mediationRequest.requestId,
                    )
                        .setPricingValue(priceValue)
                        .setCpm(cpm)
                        .setExtraInstanceData(
                            mapOf(
                                "predicted_ecpm" to cpm,
                                "ecpm_override" to cpm,
                            )
                        )
                        .setDemandSource(associatedNetwork.demandSourceForInstanceName(networkModel.name))
                        .build()
                }
            })
        }
        // Waterfall and non-traditional results are merged into one list ordered by
        // NetworkResultCpmComparator. The winner is the first successful entry in that order, or
        // null when none succeeded.
        val list =
            ((waterfallResults?.networkResults.orEmpty()) + nonTraditionalRequest.fetchRecords).sortedWith(
                NetworkResultCpmComparator()
            )

        return WaterfallAuditResult(
            placement,
            adUnit,
            mediationRequest,
            list.firstOrNull { it.fetchResult.isSuccess },
            requestStartTime,
            currentTimeMillis,
            list,
            waterfallResults?.waterfallMediationRequests,
        ).also {
            // A null waterfall result is logged as an error with its cause, and the audit then
            // holds only the non-traditional records.
            if (waterfallResults == null) {
                Logger.error(
                    "PlacementRequest - Error while evaluating the networks within the waterfall",
                    error
                )
            }
        }.also {
            Logger.debug { it.formatWaterfallAudit() }
        }
    }

    /**
     * Processes a marketplace auction response into a network result future. When the ad type's
     * config disables the marketplace, it sends AUCTION_FAILURE_MARKETPLACE_DISABLED and returns a
     * future already failed with MarketplaceDisabledException, and no AuctionRequest is built.
     */
    fun runMarketplaceAuction(
        marketplaceAuction: MarketplaceAuction
    ): SettableFuture<NetworkResult> {
        val configSection = ConfigSectionProvider.getConfigSection(mediationConfig.sdkConfiguration, placement.adType)!!
        if (configSection.get("disable_marketplace", false)) {
            val reporter = analyticsReporter
            val event = reporter.withPlacement(
                reporter.eventFactory.createEvent(AnalyticsEventType.AUCTION_FAILURE_MARKETPLACE_DISABLED),
                placement.adType,
                placement.id
            )
            event.requestData = MediationEventReporter.requestData(mediationRequest)
            event.auditInfo = AuditInfo(adUnit.id)
            event.sessionInfo = reporter.sessionInfoProvider.currentSessionInfo()
            reporter.eventSender.sendEvent(event, false)
            val future = SettableFuture.create<NetworkResult>()
            future.setException(MarketplaceDisabledException())
            return future
        }
        // The AuctionRequest logs through formatAdTypeMessage, so its messages carry this
        // placement's type and name.
        val resultProperties = AuctionRequest(
            placement,
            adUnit,
            mediationRequest,
            adapterPool,
            screenUtils,
            fetchResultFactory,
            analyticsReporter,
            clockHelper,
            executorService,
            false,
            ObjectLogger("AuctionAgent", this) { message ->
                formatAdTypeMessage(this, message)
            }
        ).processExchangeResponse(
            marketplaceAuction,
            null
        )
        return resultProperties
    }

    /**
     * Processes a programmatic auction entry into a network result future through a new
     * AuctionRequest. Unlike the marketplace path, it checks no disable flag.
     */
    fun runAuctionForResult(
        pmnAdAuctionEntry: PmnAdAuctionEntry
    ): SettableFuture<NetworkResult> {
        val resultProperties = AuctionRequest(
            placement,
            adUnit,
            mediationRequest,
            adapterPool,
            screenUtils,
            fetchResultFactory,
            analyticsReporter,
            clockHelper,
            executorService,
            false,
            ObjectLogger("AuctionAgent", this) { message ->
                formatPlacementMessage(this, message)
            }
        ).processProgrammaticResponse(
            pmnAdAuctionEntry
        )
        return resultProperties
    }

    /**
     * Walks the modes in order, recursing on the rest of the list whenever tryFallback yields
     * nothing. For example, with [EXCHANGE, WATERFALL_AFTER_EXCHANGE] and no exchange fill, the
     * waterfall mode is tried next. An empty list gives a check with only the current time.
     */
    tailrec fun selectFallback(
        fallbackModes: List<FallbackMode>,
        auditResult: WaterfallAuditResult,
        fallback: ExchangeFallback,
        reason: FallbackReason,
    ): FallbackCheck {
        return when (val fallbackMode = fallbackModes.firstOrNull()) {
            null -> FallbackCheck(
                clockHelper.currentTimeMillis,
            )

            else -> when (val auctionWinner = tryFallback(
                fallbackMode,
                auditResult,
                fallback,
                reason,
            )) {
                null -> selectFallback(
                    fallbackModes.drop(1),
                    auditResult,
                    fallback,
                    reason,
                )

                else -> FallbackCheck(
                    clockHelper.currentTimeMillis,
                    auctionWinner.winner,
                    auctionWinner.resultSource,
                )
            }
        }
    }

    /**
     * Attempts one fallback mode and returns the winner with its fallback info, or null. Any mode
     * other than the exchange and the two waterfall modes returns null.
     */
    fun tryFallback(
        fallbackMode: FallbackMode,
        auditResult: WaterfallAuditResult,
        fallback: ExchangeFallback,
        reason: FallbackReason
    ): AuctionWinner? {
        return when (fallbackMode) {
            FallbackMode.EXCHANGE -> {
                // The potential-fill state is read only to word the log message when the exchange
                // fallback is not allowed.
                val hasPotentialFill = fallback.state.hasPotentialFill
                if (placement.canFallbackToExchange()) {
                    // The fetch reports its auction through onFallbackAuction. A null or
                    // unsuccessful fetch result yields no winner, so selectFallback moves on to
                    // the next mode.
                    fallback.fetch(mediationRequest) { auctionResult ->
                        onFallbackAuction(
                            this,
                            reason,
                            auctionResult,
                        )
                    }?.takeIf { it.fetchResult.isSuccess }
                        ?.let { networkResult ->
                            AuctionWinner(
                                networkResult,
                                DtxExchangeFallback(reason),
                            )
                        }
                } else {
                    Logger.info(
                        "PlacementRequest - Exchange fallback - 'exchange_fallback' flag is false: " +
                            if (hasPotentialFill) "not using the exchange fallback (potential) fill"
                            else "no exchange fallback fill to be discarded"
                    )
                    null
                }
            }

            FallbackMode.WATERFALL, FallbackMode.WATERFALL_AFTER_EXCHANGE -> {
                if (placement.canFallbackToMediation()) {
                    // The fill comes from the audit's tmnFill. Without one, this mode yields null
                    // after logging.
                    val tmnFill = auditResult.tmnFill()
                    if (tmnFill != null) {
                        val networkModel = tmnFill.networkModel
                        Logger.info("PlacementRequest - Waterfall fallback - Falling back to mediation [${networkModel.name} - ${networkModel.instanceId}].")
                    } else {
                        Logger.info("PlacementRequest - Waterfall fallback - there is no TMN fill to fall back to")
                    }
                    // A waterfall fill taken after an exchange that is still not loaded or loading
                    // is labelled ExchangeFallbackWaterfall. Any other waterfall fill carries the
                    // failure reason. Either way the fallback is tracked before it is returned.
                    tmnFill?.let { fill ->
                        val fallbackInfo: FallbackInfo =
                            if (fallbackMode == FallbackMode.WATERFALL_AFTER_EXCHANGE &&
                                (fallback.state == ExchangeFallbackState.NOT_LOADED || fallback.state == ExchangeFallbackState.LOADING)
                            ) {
                                ExchangeFallbackWaterfall()
                            } else {
                                WaterfallFallbackReason(reason)
                            }
                        analyticsReporter.trackAuctionFallback(
                            fill.networkModel,
                            adUnit,
                            mediationRequest,
                            fallbackInfo
                        )
                        AuctionWinner(
                            fill,
                            fallbackInfo,
                        )
                    }
                } else {
                    // Fallback to mediation is not allowed for this placement, so any TMN fill is
                    // left unused.
                    Logger.info(
                        "PlacementRequest - Waterfall fallback - 'mediation_fallback' flag is false: " +
                            if (auditResult.hasTmnFill) "discarding TMN fill" else "no TMN fill to be discarded"
                    )
                    null
                }
            }

            else -> null
        }
    }

    /**
     * Renders the final result as a boxed debug summary: request data, configured fallback mode,
     * total time, winner and source, detailed timings and marketplace URL. The receiver is cast to
     * PlacementAdContext. Without a network result the winner section becomes "No fill for this
     * request".
     */
    fun PlacementRequestResult.formatRequestResult(): String {
        val adContext = this as PlacementAdContext
        val requestedPlacement = adContext.placement
        val title = "Requested placement - ${requestedPlacement.name} (id: ${requestedPlacement.id}) with ad type - ${requestedPlacement.adType}"
        val winner = adContext.networkResult?.let { networkResult ->
            TreeNode(
                "Winner",
                listOf(
                    BenchmarkUtils.formatNetworkResult(networkResult),
                    TreeNode("Source - ${adContext.resultSource?.source}", emptyList())
                )
            ).render()
        } ?: "No fill for this request"
        val requestData = adContext.mediationRequest
        val resultAdUnit = adContext.adUnit
        val marketplaceUrl = "Fyber Marketplace URL:\n\t" +
            if (resultAdUnit != AdUnit.EMPTY) resultAdUnit.marketplaceUrl
            else "No URL found"
        val waterfallTimes = adContext.waterfallAuditResult?.let {
            BenchmarkUtils.timelineInfo("Waterfall times", it.startTime, it.endTime)
        }
        val auctionTimes = adContext.auctionResult?.let {
            BenchmarkUtils.timelineInfo("Auction request times", it.startTime, it.endTime)
        }
        val fallbackAuctionTimes = adContext.exchangeFallback?.fallbackAuctionResult()?.let {
            BenchmarkUtils.timelineInfo("Fallback auction request times", it.startTime, it.endTime)
        }
        val fallbackMode = TreeNode(
            "Fallback mode",
            listOf(
                TreeNode(
                    adContext.adUnit.settings.get("fallback_mode_on_request", FallbackModeDefaults.defaultMode).name,
                    emptyList()
                )
            )
        )
        // listOfNotNull shows only the timing sections whose waterfall audit, auction or fallback
        // auction result exists.
        val detailedTimings = TreeNode(
            "Detailed timings",
            listOfNotNull(waterfallTimes, auctionTimes, fallbackAuctionTimes),
        )
        val totalTime = BenchmarkUtils.timelineInfo(
            "Total Request time",
            adContext.startTime,
            adContext.endTime
        )

        val body = BenchmarkUtils.formatRequestData(requestData).render() +
            "\n            |" + fallbackMode.render() +
            "\n            |" + totalTime.render() +
            "\n            |" + winner +
            "\n            |\n            |" + detailedTimings.render() +
            "\n            |\n            |" + marketplaceUrl

        return "\n\n" + BenchmarkUtils.formatBox(title, body.trimMargin())
    }

    /**
     * Renders an audit result as a boxed debug summary of the request data and every network
     * result, in audit order. An empty list is shown as a single "None" node.
     */
    fun WaterfallAuditResult.formatWaterfallAudit(): String {
        val requestedPlacement = this.placement
        val title =
            "Requested placement - ${requestedPlacement.name} (id: ${requestedPlacement.id}) " +
                "with ad type - ${requestedPlacement.adType}"

        val waterfallResults =
            this.networkResults.takeIf { it.isNotEmpty() }?.let { results ->
                TreeNode(
                    "Waterfall results",
                    results.map { BenchmarkUtils.formatNetworkResult(it) },
                ).render()
            } ?: TreeNode(
                "Waterfall results",
                listOf(
                    TreeNode("None", emptyList()),
                ),
            ).render()

        val body = BenchmarkUtils.formatRequestData(this.mediationRequest).render() +
            "\n            |\n            |" + waterfallResults

        return "\n\n" + BenchmarkUtils.formatBox(title, body.trimMargin())
    }

}
