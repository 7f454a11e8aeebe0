/*
 * Runs a single exchange auction as a fallback for a placement and, when the auction returns a
 * MarketplaceAuction, loads its markup into a NetworkResult. The lifecycle is tracked in state:
 * startFallback() moves INITIALIZED to REQUESTING, and the auction result sets FILL or NO_FILL.
 * loadFallback() then moves FILL through LOADING to LOADED or NOT_LOADED. The auction writes into
 * auctionFuture, which bidPrice and getDtxResponse() read, while fallbackResult caches the load
 * outcome so repeated loadFallback() calls can reuse it. Callbacks from the auction and the loader
 * run on executorService.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkConfigUtils
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.internal.TrackingIdUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledThreadPoolExecutor

internal class ExchangeFallback2(
    private val placement: Placement,
    private val adUnit: AdUnit,
    private val mediationConfig: MediationConfig,
    private val originalRequest: MediationRequest,
    private val clockHelper: Utils.ClockHelper,
    private val analyticsReporter: MediationEventReporter,
    private val adapterPool: AdapterPool,
    private val executorService: ScheduledThreadPoolExecutor,
    private val idUtils: IdUtils,
    private val trackingIDsUtils: TrackingIdUtils,
    private val privacyHandler: PrivacyConsentHandler,
    private val screenUtils: ScreenUtils,
    private val userSessionTracker: UserSessionTracker,
    private val fetchResultFactory: FetchResult.Factory,
    private val expirationManager: ExpirationTracker,
    private val odtHandler: OdtRequestSender,
    private val analyticsDataHolder: AnalyticsDataHolder,
    private val user: IUser
) : ExchangeFallback, Fallback {

    private val listeners = ArrayList<FallbackListener>()

    private val stateDelegate = ExchangeFallbackStateObserver(this)

    override var state: ExchangeFallbackState by stateDelegate

    /**
     * The fallback auction works on a copy of the original request, and the fill-replacer flag is
     * set on the copy only when the original has it.
     */
    private val fallbackRequest: MediationRequest = MediationRequest(originalRequest).also {
        if (originalRequest.isFallbackFillReplacer) {
            it.setFallbackFillReplacer()
        }
    }

    /**
     * Handed to the AuctionRequester in createAuctionAgent(); bidPrice and getDtxResponse() read
     * whatever result the auction places here.
     */
    private val auctionFuture: SettableFuture<AuctionResult3> = SettableFuture.create()

    /**
     * Null until the first loadFallback() call in a loadable state; after that it holds the most
     * recent load attempt.
     */
    private var fallbackResult: SettableFuture<NetworkResult>? = null

    /**
     * Null when getOrDefault yields no auction result; when there is a result with no auctionData
     * the price is 0.0, otherwise it is the auction's ecpm.
     */
    override val bidPrice: Double?
        get() = FutureUtils.getOrDefault(auctionFuture, null)?.let { auctionResult3 ->
            auctionResult3.auctionData?.ecpm ?: 0.0
        }

    override fun getMediationRequest(): MediationRequest {
        return originalRequest
    }

    /**
     * Returns the auction result only when it is a MarketplaceAuction; any other result type gives
     * null.
     */
    override fun getDtxResponse(): MarketplaceAuction? {
        return if (FutureUtils.getOrDefault(auctionFuture, null) is MarketplaceAuction) {
            FutureUtils.getOrDefault(auctionFuture, null) as MarketplaceAuction?
        } else {
            null
        }
    }

    override fun startFallback() {
        // Only the first call does anything, because the state leaves INITIALIZED right away;
        // later calls are ignored.
        if (state == ExchangeFallbackState.INITIALIZED) {
            val auctionRequester = createAuctionAgent()

            state = ExchangeFallbackState.REQUESTING

            // The !! throws if the SDK configuration has no section for this placement's ad type.
            val sdkConfig: ConfigSection = SdkConfigUtils.getAdTypeConfig(
                mediationConfig.sdkConfiguration,
                placement.adType
            )!!
            val privacyConfig: PrivacyConfig = SdkHolder.getPrivacyConfig()

            val currentTimeMillis = clockHelper.currentTimeMillis
            // Both time fields get the same timestamp, taken once when the auction starts.
            val waterfallAuditResult = WaterfallAuditResult(
                placement,
                adUnit,
                originalRequest,
                null,
                currentTimeMillis,
                currentTimeMillis,
                null,
                null
            )

            val startAuction = auctionRequester.startAuction(
                adUnit.id,
                (adUnit.settings.get("auction_request_timeout", 5) as Number).toInt(),
                waterfallAuditResult,
                sdkConfig.get("disable_marketplace", false) as Boolean,
                userSessionTracker,
                trackingIDsUtils,
                privacyHandler,
                !privacyConfig.isAdvertisingIdEnabled,
                odtHandler,
                user
            )

            // The auction outcome decides between FILL and NO_FILL
            startAuction.addListener(
                SettableFuture.Listener<AuctionResult3?> { result, throwable ->
                    onAuctionResult(
                        result,
                        throwable
                    )
                },
                executorService
            )
        }
    }

    override fun removeListener(listener: FallbackListener) {
        listeners.remove(listener)
    }

    private fun createAuctionAgent(): AuctionRequester {
        val logFormatter = ObjectLogger("FallbackAuctionAgent", this, ::formatMessage)
        // The requester gets a future that is already completed with an empty show-options list.
        val emptySettableFuture = SettableFuture.create<List<AdNetworkShowOptions>>()
        emptySettableFuture.set(emptyList())
        return AuctionRequester(
            fallbackRequest,
            emptySettableFuture,
            placement,
            adUnit,
            mediationConfig.exchangeData,
            adapterPool,
            executorService,
            clockHelper,
            idUtils,
            analyticsReporter, true,
            false,
            logFormatter,
            auctionFuture,
            analyticsDataHolder,
        ).also {
            Logger.debug("ExchangeFallback - FallbackAuctionAgent (${it}) created  for placement - " + placement.name + "(id: " + placement.id + ")")
        }
    }

    /**
     * Every non-marketplace outcome, including a failed auction where result is null and throwable
     * is set, ends as NO_FILL. A fill also registers an ExpiredStateSetter on the expiration timer
     * for its auction data.
     */
    private fun onAuctionResult(result: AuctionResult3?, throwable: Throwable?) {
        state = if (result is MarketplaceAuction) {
            expirationManager.getOrCreateTimer(result.auctionData)?.addListener(ExpiredStateSetter(this))
            ExchangeFallbackState.FILL
        } else {
            Logger.debug("This was not a DTX response, something is \ud83d\udc21")
            ExchangeFallbackState.NO_FILL
        }
    }

    private fun formatMessage(message: String) = "${placement.adType} - ${placement.name} - $message"

    override fun loadFallback(loaderMediationRequest: MediationRequest, actionBeforeLoad: (MarketplaceAuction) -> Unit): NetworkResult? {
        // Loading only goes ahead in states other than these four, for example FILL or NO_FILL; in
        // these four the method returns null without touching fallbackResult.
        if (state !in listOf(
                ExchangeFallbackState.INITIALIZED,
                ExchangeFallbackState.REQUESTING,
                ExchangeFallbackState.EXPIRED,
                ExchangeFallbackState.CONSUMED
            )
        ) {
            fallbackResult?.let {
                // Blocks until the earlier attempt completes. A non-null result is returned again
                // as is, while a null one lets a new attempt start.
                val result = it.get()
                if (result != null) {
                    return result
                }
            }

            val networkResultFuture = SettableFuture.create<NetworkResult>()
            fallbackResult = networkResultFuture
            // Only FILL leads to an actual load. Any other loadable state, such as NO_FILL,
            // completes the new future with null.
            if (state == ExchangeFallbackState.FILL) {
                Logger.debug("ExchangeFallback - There's an exchange fallback fill, let's load it...")
                try {
                    getDtxResponse()?.let { auction ->
                        actionBeforeLoad(auction)
                        loadAuctionFallback(
                            loaderMediationRequest,
                            auction,
                            networkResultFuture
                        )
                    }
                } catch (t: Throwable) {
                    Logger.debug("ExchangeFallback - Failed to load the exchange fallback markup")
                    networkResultFuture.set(null)
                }
            } else {
                networkResultFuture.set(null)
            }
            // Blocks the calling thread until onFallbackLoaded completes the future on the
            // executor, or returns at once when it was already set above.
            return networkResultFuture.get()
        }
        return null
    }

    private fun loadAuctionFallback(
        request: MediationRequest,
        auction: MarketplaceAuction,
        future: SettableFuture<NetworkResult>
    ): SettableFuture<NetworkResult> {
        // LOADING is set before the loader starts, so a loadFallback() call arriving in the
        // meantime still passes the state check and waits on fallbackResult.
        state = ExchangeFallbackState.LOADING

        val fallbackLoadLogFormatter: LogFormat = ObjectLogger("AuctionLoader Fallback", this, ::formatMessage)

        val auctionLoader = AuctionRequest(
            placement,
            adUnit,
            request,
            adapterPool,
            screenUtils,
            fetchResultFactory,
            analyticsReporter,
            clockHelper,
            executorService,
            true,
            fallbackLoadLogFormatter
        )

        val exchangeFallbackResultFuture =
            auctionLoader.processExchangeResponse(auction, this)

        //Add a listener to the future
        val listener = SettableFuture.Listener<NetworkResult> { result, throwable ->
            onFallbackLoaded(
                future,
                result,
                throwable
            )
        }
        exchangeFallbackResultFuture.addListener(listener, executorService)
        // The same future the caller passed in is returned; it is completed later by
        // onFallbackLoaded.
        return future
    }

    private fun onFallbackLoaded(
        future: SettableFuture<NetworkResult>,
        networkResult: NetworkResult?,
        throwable: Throwable?
    ) {
        // Three outcomes: a successful fetch gives LOADED and the result; a failed fetch or a
        // missing result (an error) both give NOT_LOADED and complete with null, so loadFallback()
        // returns null.
        if (networkResult != null) {
            if (networkResult.fetchResult.isSuccess) {
                state = ExchangeFallbackState.LOADED
                future.set(networkResult)
            } else {
                state = ExchangeFallbackState.NOT_LOADED
                Logger.debug("ExchangeFallback - Exchange Fallback fill loaded successfully but no fill - " + networkResult.fetchResult.fetchFailure?.message)
                future.set(null)
            }
        } else {
            Logger.debug("ExchangeFallback - Exchange Fallback fill load error - " + throwable?.message)
            state = ExchangeFallbackState.NOT_LOADED
            future.set(null)
        }
    }
}
