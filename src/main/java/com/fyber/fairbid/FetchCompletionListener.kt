/*
 * Handles the completion of one network fetch inside an auction. It reports analytics for the
 * outcome and posts a load status to the request's event bus. Any exception is turned into a
 * failed fetch result. It then sets the auction result future with a NetworkResult carrying the
 * bid's pricing and creative details. isPmn picks between PMN events, which include the network
 * model, and FMP events, which pass no model but add the fallback flag. Latency is measured from
 * startTimeMillis with the request's clock.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel

/**
 * timeout is used only in the timeout events, and bidInfo supplies both the auction details of the
 * events and the pricing, domain, creative and campaign fields of the result.
 */
internal class FetchCompletionListener(
    private val isPmn: Boolean,
    private val timeout: Int,
    private val fetchContext: AuctionRequest,
    private val fetchOptions: FetchOptions,
    private val networkModel: NetworkModel,
    private val networkAdapter: NetworkAdapter,
    private val bidInfo: AuctionData,
    private val demandSource: String,
    private val startTimeMillis: Long
) : SettableFuture.Listener<FetchResult> {
    override fun onComplete(value: FetchResult?, exception: Throwable?) {

        // A completed fetch result is irrelevant if the fetch request was canceled
        if (value?.fetchFailure?.errorType == RequestFailure.CANCELED) {
            // A canceled fetch returns before anything is reported, posted or set, so this
            // listener leaves auctionResultFuture untouched for it.
            return
        }

        // For example, a start at 1000 ms and a clock reading of 1350 ms give 350, which every
        // event below records as "latency".
        val timeFetcherNetwork =
            fetchContext.clockHelper.currentTimeMillis - startTimeMillis

        if (isPmn) {
            // A non-null value decides the analytics. The exception is looked at only when value
            // is null, and when both are null no analytics event is sent.
            if (value != null) {
                if (value.isSuccess) {
                    val reporter = fetchContext.analyticsReporter as AnalyticsReporter
                    val placement = fetchContext.placement
                    val event = AnalyticsReporter.withAuctionDetails(
                        reporter.withPlacement(
                            reporter.eventFactory.create(AnalyticsEventType.PMN_LOAD_SUCCESS),
                            placement.adType,
                            placement.id
                        ),
                        networkModel,
                        fetchContext.adUnit,
                        fetchContext.mediationRequest,
                        bidInfo
                    )
                    // Base params are attached after the event is built and before it is sent.
                    event.baseParams = reporter.baseParamsProvider.get()
                    event.extraData["latency"] = timeFetcherNetwork
                    EventSendingHelper.send(reporter.eventSender, event, "event", event, false)
                } else {
                    (fetchContext.analyticsReporter as AnalyticsReporter).trackPmnLoadFailure(
                        networkModel,
                        fetchContext.placement,
                        fetchContext.adUnit,
                        fetchContext.mediationRequest,
                        bidInfo,
                        "The fetch was unsuccessful",
                        timeFetcherNetwork
                    )
                }
            } else if (exception != null) {
                // A timeout gets its own PMN_LOAD_TIMEOUT event that carries the configured
                // timeout. Any other exception is tracked as a load failure with the exception's
                // message.
                if (FutureUtils.isTimeoutException(exception)) {
                    val reporter = fetchContext.analyticsReporter as AnalyticsReporter
                    val placement = fetchContext.placement
                    val event = AnalyticsReporter.withAuctionDetails(
                        reporter.withPlacement(
                            reporter.eventFactory.create(AnalyticsEventType.PMN_LOAD_TIMEOUT),
                            placement.adType,
                            placement.id
                        ),
                        networkModel,
                        fetchContext.adUnit,
                        fetchContext.mediationRequest,
                        bidInfo
                    )
                    event.baseParams = reporter.baseParamsProvider.get()
                    event.extraData["latency"] = timeFetcherNetwork
                    event.extraData["pmn_timeout"] = timeout
                    EventSendingHelper.send(reporter.eventSender, event, "event", event, false)
                } else {
                    (fetchContext.analyticsReporter as AnalyticsReporter).trackPmnLoadFailure(
                        networkModel,
                        fetchContext.placement,
                        fetchContext.adUnit,
                        fetchContext.mediationRequest,
                        bidInfo,
                        "The following error arose when fetching the network: ${exception.message}",
                        timeFetcherNetwork
                    )
                }
            }
        } else {
            // The FMP branch mirrors the PMN one, passing null for the network model and adding
            // fetchContext.fallback to every event.
            if (value != null) {
                if (value.isSuccess) {
                    val reporter = fetchContext.analyticsReporter as AnalyticsReporter
                    val placement = fetchContext.placement
                    val event = AnalyticsReporter.withAuctionDetails(
                        reporter.withPlacement(
                            reporter.eventFactory.create(AnalyticsEventType.FMP_LOAD_SUCCESS),
                            placement.adType,
                            placement.id
                        ),
                        null,
                        fetchContext.adUnit,
                        fetchContext.mediationRequest,
                        bidInfo
                    )
                    event.baseParams = reporter.baseParamsProvider.get()
                    event.extraData["latency"] = timeFetcherNetwork
                    event.extraData["fallback"] = fetchContext.fallback
                    EventSendingHelper.send(reporter.eventSender, event, "event", event, false)
                } else {
                    (fetchContext.analyticsReporter as AnalyticsReporter).trackFmpLoadFailure(
                        fetchContext.placement,
                        fetchContext.adUnit,
                        fetchContext.mediationRequest,
                        bidInfo,
                        "The fetch was unsuccessful",
                        timeFetcherNetwork,
                        fetchContext.fallback
                    )
                }
            } else if (exception != null) {
                if (FutureUtils.isTimeoutException(exception)) {
                    val reporter = fetchContext.analyticsReporter as AnalyticsReporter
                    val placement = fetchContext.placement
                    val event = AnalyticsReporter.withAuctionDetails(
                        reporter.withPlacement(
                            reporter.eventFactory.create(AnalyticsEventType.FMP_LOAD_TIMEOUT),
                            placement.adType,
                            placement.id
                        ),
                        null,
                        fetchContext.adUnit,
                        fetchContext.mediationRequest,
                        bidInfo
                    )
                    event.baseParams = reporter.baseParamsProvider.get()
                    event.extraData["latency"] = timeFetcherNetwork
                    // The same configured timeout is recorded under "exchange_timeout" here, not
                    // "pmn_timeout".
                    event.extraData["exchange_timeout"] = timeout
                    event.extraData["fallback"] = fetchContext.fallback
                    EventSendingHelper.send(reporter.eventSender, event, "event", event, false)
                } else {
                    (fetchContext.analyticsReporter as AnalyticsReporter).trackFmpLoadFailure(
                        fetchContext.placement,
                        fetchContext.adUnit,
                        fetchContext.mediationRequest,
                        bidInfo,
                        "The following error arose when fetching the network: ${exception.message}",
                        timeFetcherNetwork,
                        fetchContext.fallback
                    )
                }
            }
        }

        // The load status is posted regardless of isPmn and uses networkModel.name in both cases.
        if (value != null) {
            if (value.isSuccess) {
                fetchContext.postToEventBus(
                    PmnLoadStatus(
                        LoadStatus.LOAD_SUCCESS,
                        networkModel.name,
                        fetchOptions.networkInstanceId
                    )
                )

                fetchContext.logger.logMessage("Fetch succeeded for network: ${networkModel.name}")
            } else {
                fetchContext.postToEventBus(
                    PmnLoadStatus(
                        LoadStatus.LOAD_FAILURE,
                        networkModel.name,
                        fetchOptions.networkInstanceId
                    )
                )

                fetchContext.logger.logMessage("Fetch failed for network: ${networkModel.name}")
            }
        }
        // Handle the failure reported or provided
        var finalValue = value
        // An exception overrides value. If both are present, both a success or failure status and
        // a timeout or error status are posted, and the result is replaced by a failure.
        if (exception != null) {
            fetchContext.logger.logFormatted(
                "There was an error while fetching \"%s\" with fo=%s. Error - %s",
                networkModel.name,
                fetchOptions,
                exception.message
            )

            if (FutureUtils.isTimeoutException(exception)) {
                fetchContext.postToEventBus(
                    PmnLoadStatus(
                        LoadStatus.LOAD_TIMEOUT,
                        networkModel.name,
                        fetchOptions.networkInstanceId
                    )
                )
                // For example, a timeout exception becomes a TIMEOUT failure with the message
                // "Request timed out", whatever value held.
                val fetchFailure = FetchFailure(RequestFailure.TIMEOUT, "Request timed out")
                finalValue = fetchContext.fetchResultFactory.getFailedFetchResult(fetchFailure)
            } else {
                fetchContext.postToEventBus(
                    PmnLoadStatus(
                        LoadStatus.UNKNOWN_ERROR,
                        networkModel.name,
                        fetchOptions.networkInstanceId
                    )
                )
                // The message comes from the exception's cause, not the exception itself, so it is
                // null when there is no cause.
                val fetchFailure = FetchFailure(RequestFailure.SKIPPED, exception.cause?.message)
                finalValue = fetchContext.fetchResultFactory.getFailedFetchResult(fetchFailure)
            }
        }

        // Publish the network result of this fetch
        val fetchResult = finalValue ?: fetchContext.fetchResultFactory.unknown
        val requestId = fetchContext.mediationRequest.requestId
        // This is where the auction learns the outcome, with the pricing value and other bid
        // fields copied from bidInfo, not from the fetch result.
        fetchContext.auctionResultFuture.set(
            NetworkResult.Builder(fetchResult, networkModel, networkAdapter, requestId)
                .setPricingValue(bidInfo.pricingValue)
                .setDemandSource(demandSource)
                .setAdvertiserDomain(bidInfo.advertiserDomain)
                .setCreativeId(bidInfo.creativeId)
                .setCampaignId(bidInfo.campaignId)
                .build()
        )
        fetchContext.logger.logFormatted(
            "setAuctionResult finished: %s  - ct: [%s] %s",
            networkAdapter.canonicalName,
            fetchOptions.adType,
            if (fetchResult.isSuccess) "success" else "failed: ${fetchResult.fetchFailure?.message}"
        )
    }
}
