/*
 * Listens on an event stream for one ad type and routes each event subtype to a handler. The
 * handlers turn display, close, click, impression and audit outcomes into abstract callbacks that
 * subclasses implement. Every callback is posted to uiExecutorService, while audit results are
 * evaluated on executorService. The handlers share fullscreenAdCloseTimestampTracker.cache, keyed
 * by ad id: impression handling and handleAdClosed remove an entry, and the close listener only
 * refreshes an entry that is still present. Retries go through AutoRequestController, which calls
 * back into the fetcher lambda via retryCallback.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.PlacementType
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Base class to consume events from an [EventStream].
 */
abstract class BaseLifecycleEventConsumer(
    private val adType: Constants.AdType,
    private val autoRequestController: AutoRequestController,
    private val executorService: ScheduledThreadPoolExecutor,
    private val uiExecutorService: ExecutorService,
    private val fullscreenAdCloseTimestampTracker: TimestampedCache,
    private val userSessionTracker: UserSessionTracker,
    private val fetcher: (MediationRequest) -> Unit
) : EventStream.EventListener<AdEvent> {

    /**
     * Adapts the fetcher lambda to the RetryCallback interface so that AutoRequestController can
     * start a new fetch of the given request.
     */
    private val retryCallback = object : RetryCallback {
        override fun fetchMediationRequest(retryRequest: MediationRequest) {
            fetcher(retryRequest)
        }
    }

    override fun onEvent(event: AdEvent) {
        // filter by this consumer's adType
        if (event.adType != adType) return

        // BannerRequest events are matched and deliberately do nothing.
        when (event) {
            is PlacementShowAdRequest -> handleAdShowSuccess(event)
            is DisplayableMediationResult -> handleNetworkResult(event)
            is MediationRequestCachedAd -> handleAdRequestId(event.adId, event.mediationRequest.requestId)
            is AdTypeConfig -> handleAdClosed(event.adId)
            is AuditRequest -> handleAdAuditRequest(event.adId, event.auditResultFuture)
            is BannerRequest -> {}
        }
    }

    /**
     * Reports onAdShown with false on the UI executor and drops the ad's cached timestamp, so a
     * later close listener will not write one back for it.
     */
    private fun handleAdClosed(adId: Int) {
        uiExecutorService.execute { onAdShown(adId, false) }
        fullscreenAdCloseTimestampTracker.cache.remove(adId)
    }

    /**
     * Open for subclasses. It registers three listeners on the AdDisplay, all running on
     * uiExecutorService, so the callbacks fire there in whatever order the display futures
     * complete.
     */
    open fun handleAdShowSuccess(event: PlacementShowAdRequest) {
        val adId = event.adId
        val adDisplay: AdDisplay = event.adDisplay

        // A false or null result, which includes a failed future, skips the impression-store wait
        // and reports immediately, with impression data built using the false flag.
        adDisplay.adDisplayedListener.addListener({ result, error ->
            if (result == true) {
                // On success, impression data is built only after the mediation request reports
                // that its impression store was updated.
                event.mediationRequest.addImpressionStoreUpdatedListener({ _, _ ->
                    val impressionData = ImpressionDataFactory.create(
                        event, userSessionTracker, true
                    )
                    onImpressionFailure(adId, impressionData)
                    fullscreenAdCloseTimestampTracker.cache.put(adId, -123L)
                }, uiExecutorService)
            } else {
                val impressionData = ImpressionDataFactory.create(
                    event, userSessionTracker, false
                )
                this.handleImpressionData(adId, impressionData)
            }
        }, uiExecutorService)

        adDisplay.closeListener.addListener({ done, t ->
            if (done == true) {
                onAdClosed(adId)
                // only refresh the timestamp of ads that are still tracked
                if (fullscreenAdCloseTimestampTracker.cache.get(adId) != null) {
                    fullscreenAdCloseTimestampTracker.cache.put(
                        adId,
                        fullscreenAdCloseTimestampTracker.clockHelper.getCurrentTimeMillis()
                    )
                }
            }
        }, uiExecutorService)
        // A future completes once, so onAdAvailable runs at most once per display, not once per
        // click.
        adDisplay.clickEventStream.firstEventFuture.addListener({ _, _ ->
            onAdAvailable(adId)
        }, uiExecutorService)
    }

    protected abstract fun onAdAvailable(adId: Int)

    protected abstract fun onAdClosed(adId: Int)

    protected abstract fun onImpressionFailure(adId: Int, impressionData: ImpressionData)

    protected abstract fun onAdFailedWithMessage(adId: Int, message: String)

    private fun handleNetworkResult(event: DisplayableMediationResult) {
        val adId = event.adId
        val userSessionTracker = this.userSessionTracker
        Logger.warn("BaseLifecycleEventConsumer - Impression Data will be incomplete since there is no fill for the placement you're trying to show")
        // The cast uses as rather than as?, so a placementRequestResult that is neither null nor a
        // PlacementAdContext throws ClassCastException.
        val networkResult: NetworkResult? =
            (event.placementRequestResult as PlacementAdContext?)?.networkResult
        val impressionData = if (networkResult != null) {
            // With a network result, impression data comes from it with a price argument of 0.0;
            // otherwise no-fill data is built from the placement's default ad unit and the
            // session's impression count.
            NetworkResultImpressionData.create(networkResult, 0.0, userSessionTracker)
        } else {
            val adType = event.adType
            val requestId = event.mediationRequest.requestId
            val adUnitId = event.placement.defaultAdUnit.id.toString()
            val placementType: PlacementType = adType.placementType
            val impressionsFor = userSessionTracker.currentSession.impressionsFor(adType)
            // The !! makes a null request id throw NullPointerException on this no-fill branch.
            NoFillImpressionData(placementType, impressionsFor, adUnitId, requestId!!)
        }
        this.handleImpressionData(adId, impressionData)
    }

    /**
     * Posts the impression to the UI executor and removes the cached timestamp, so the close
     * listener will not refresh it afterwards.
     */
    private fun handleImpressionData(adId: Int, impressionData: ImpressionData) {
        uiExecutorService.execute { onAdImpression(adId, impressionData) }
        fullscreenAdCloseTimestampTracker.cache.remove(adId)
    }

    private fun handleAdRequestId(adId: Int, requestId: String) {
        // The request id is what reaches the subclass as the message argument.
        uiExecutorService.execute { onAdFailedWithMessage(adId, requestId) }
    }

    private fun handleAdAuditRequest(
        adId: Int,
        auditResultFuture: SettableFuture<PlacementRequestResult>
    ) {
        // Runs on executorService once the audit future completes. A failed future gives t as
        // null, which falls through to the retry path below.
        auditResultFuture.addListener({ t, _ ->
            if (t is PlacementAdContext) {
                val mediationRequest = t.mediationRequest
                val networkResult = t.networkResult
                if (networkResult != null) {
                    val adState = t.adState
                    if (adState?.enabled == true) {
                        val pricingValue = networkResult.pricingValue
                        val bidResult = t.bidResult
                        // Only an AuctionResponse or PmnAdResponse supplies a base price; any
                        // other response, or no bid result at all, uses 1000.0.
                        val basePrice =
                            bidResult?.response()?.takeIf { it is AuctionResponse || it is PmnAdResponse }
                                ?.price() ?: 1000.0
                        val fallbackFillThreshold =
                            (t.adUnit.configuration.get("fallback_threshold_on_request", 1.0) as Number).toDouble()
                        // Example: a base price of 2.0 with the default factor 1.0 gives a
                        // threshold of 2.0. A pricing value of 1.5 then schedules an auto-request
                        // flagged true, while 2.5 ends auto-requesting for this ad. With no
                        // qualifying bid, any price under 1000.0 triggers a retry.
                        val thresholdPrice = basePrice * fallbackFillThreshold
                        if (pricingValue < thresholdPrice) {
                            // Price is too low
                            autoRequestController.scheduleAutoRequest(
                                retryCallback,
                                t.mediationRequest,
                                true
                            )
                        } else {
                            autoRequestController.onAutoRequestEnded(adId)
                        }
                    } else {
                        autoRequestController.onAutoRequestEnded(adId)
                    }
                    // Fallback-fill replacer requests skip the availability callback, whatever the
                    // price check decided.
                    if (!mediationRequest.isFallbackFillReplacer) {
                        notifyAdAvailable(adId)
                    }
                    // Returning here keeps a filled result from also running the closing and retry
                    // steps below.
                    return@addListener
                }
            }

            // Reached when the result is not a PlacementAdContext or carries no network result.
            val mediationRequest = (t as? PlacementAdContext)?.mediationRequest
            val fallbackFillReplacer = mediationRequest?.isFallbackFillReplacer == true
            if (!fallbackFillReplacer) {
                handleAdClosed(adId)
            }
            // Without a context, a new MediationRequest for this ad type and id is retried, and
            // the flag is false because fallbackFillReplacer is false whenever mediationRequest is
            // null.
            val request = mediationRequest ?: MediationRequest(adType, adId)
            // Test suite requests are never retried.
            if (!request.isTestSuiteRequest) {
                autoRequestController.scheduleAutoRequest(
                    retryCallback, request, fallbackFillReplacer
                )
            }

        }, executorService)
    }

    /**
     * Reports onAdShown with true on the UI executor.
     */
    private fun notifyAdAvailable(adId: Int) {
        uiExecutorService.execute { onAdShown(adId, true) }
    }

    protected abstract fun onAdShown(adId: Int, isShown: Boolean)

    protected abstract fun onAdImpression(adId: Int, impressionData: ImpressionData)
}
