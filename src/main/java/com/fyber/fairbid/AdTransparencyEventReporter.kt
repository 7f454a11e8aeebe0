/*
 * Listens for ad show requests and, once a shown ad is confirmed displayed, fetches that ad's
 * metadata from the network adapter's interceptor and sends it as an analytics event. onEvent
 * selects PlacementShowAdRequest events, and observeDisplay attaches one listener on
 * executorService. Both listener paths lead to reportAdTransparency, which blocks up to
 * timeoutMillis for the interceptor's callback future. A report that arrives goes to
 * reportMetadata, while a missing, failed, timed-out or empty report is recorded as a
 * missing-metadata reason through analyticsReporter. A missing network model, adapter or
 * interceptor, or a disabled ad type, ends the attempt with at most a debug log.
 */
package com.fyber.fairbid

import android.util.Log
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.adapter.AdapterPool
import org.json.JSONException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class AdTransparencyEventReporter(
        private val analyticsReporter: MediationEventReporter,
        private val adapterPool: AdapterPool,
        private val executorService: ScheduledExecutorService
) : EventStream.EventListener<AdEvent> {

    /**
     * Upper bound on the blocking wait for metadata in reportAdTransparency; 10000L milliseconds
     * is ten seconds.
     */
    private val timeoutMillis = 10000L

    /**
     * Any other event type is ignored, and each show request attaches exactly one display
     * listener.
     */
    override fun onEvent(event: AdEvent) {
        if (event is PlacementShowAdRequest) {
            observeDisplay(event.placementShow, event.adDisplay)
        }
    }

    private fun observeDisplay(placementShow: PlacementShow, adDisplay: ForwardingAdDisplay) {
        // Full-screen types report on a successful DisplayResult, other types when
        // adDisplayedListener completes with true. Both callbacks run on executorService, so the
        // blocking metadata wait happens on that executor rather than on the caller's thread.
        if (placementShow.adType.isFullScreenAd()) {
            adDisplay.displayEventStream.addEventListener(executorService) { displayResult ->
                onDisplayEvent(placementShow, displayResult)
            }
        } else {
            adDisplay.adDisplayedListener.addListener({ isDisplayed, _ ->
                onDisplayedFuture(placementShow, isDisplayed)
            }, executorService)
        }
    }

    private fun onDisplayEvent(placementShow: PlacementShow, displayResult: DisplayResult) {
        if (displayResult.isSuccess) {
            reportAdTransparency(placementShow)
        }
    }

    /**
     * The displayed value is nullable; only true triggers a report, and false or null skip it.
     */
    private fun onDisplayedFuture(placementShow: PlacementShow, isDisplayed: Boolean?) {
        if (isDisplayed == true) {
            reportAdTransparency(placementShow)
        }
    }

    fun reportAdTransparency(placementShow: PlacementShow) {
        val fallbackResult = placementShow.fallbackResult
        if (fallbackResult == null) {
            Logger.debug("AdTransparencyEventReporter - Ad metadata not being reported because there wasn't any network shown")
            return
        }

        // Without a network model there is nothing to look up, so this returns silently without
        // logging.
        val networkModel = placementShow.fallbackNetworkModel ?: return

        val networkInstanceId = networkModel.instanceId
        val networkName = networkModel.name

        // Access to adapterPool is serialized by locking on the pool itself.
        val adapter = synchronized(adapterPool) { adapterPool.getAdapter(networkName, true) }

        // run makes the adapter the receiver, so marketingVersion and interceptor below are read
        // from the adapter, and a null adapter skips reporting entirely.
        adapter?.run {
            val marketingVersion = marketingVersion
            val interceptor = interceptor

            if (interceptor == null) {
                if (SnoopyDebugLog.enabled) {
                    Log.d("Snoopy", "Network $networkName does not support snooping")
                }
                return
            }

            if (!isAdTransparencyEnabledFor(placementShow.adType)) {
                if (SnoopyDebugLog.enabled) {
                    Log.d("Snoopy", "Snooping not enabled for $networkName")
                }
                return
            }

            try {
                // MetadataFutureCallback completes this future with a Result. If it is not
                // completed within timeoutMillis, get throws TimeoutException, which the first
                // catch below records as a read timeout.
                val resultFuture = SettableFuture.create<Result<MetadataReport>>()
                interceptor.getMetadataForInstance(
                        networkModel.networkKey,
                        networkInstanceId,
                        MetadataFutureCallback(resultFuture)
                )
                val metadataReportResult = resultFuture.get(timeoutMillis, TimeUnit.MILLISECONDS)

                metadataReportResult.onSuccess { reportMetadata(placementShow, marketingVersion, it) }

                // A failure other than MissingMetadataException is rethrown as
                // IllegalArgumentException; the catch for Exception below then records it with the
                // unknownException reason.
                metadataReportResult.onFailure {
                    when (it) {
                        is MissingMetadataException -> {
                            Logger.debug("AdTransparencyEventReporter - " +
                                    "Ad metadata not being reported because of the following error:\n$it")

                            analyticsReporter.trackSnoopyMissingMetadata(placementShow, it.reason)
                        }
                        else -> throw IllegalArgumentException("Unexpected exception value, " +
                                "should be MissingMetadataException, " +
                                "got ${it::class.simpleName}")
                    }
                }
            } catch (timeout: TimeoutException) {
                Logger.debug("AdTransparencyEventReporter - " +
                        "Ad metadata not being reported because of the timeout while waiting for it:\n$timeout")

                analyticsReporter.trackSnoopyMissingMetadata(
                        placementShow, MissingMetadataException.metadataReadTimeoutException.reason
                )
            } catch (unexpected: Exception) {
                Logger.debug("AdTransparencyEventReporter - " +
                        "Ad metadata not being reported because of the following error:\n$unexpected")

                analyticsReporter.trackSnoopyMissingMetadata(
                        placementShow, MissingMetadataException.unknownException.reason
                )
            }
        }
    }

    fun reportMetadata(placementShow: PlacementShow, marketingVersion: String?, metadata: MetadataReport) {
        // An empty report is recorded with the unknownException reason instead of being sent.
        if (metadata.isEmpty) {
            Logger.debug("AdTransparencyEventReporter - Ad metadata not being reported because it's empty")
            analyticsReporter.trackSnoopyMissingMetadata(
                    placementShow, MissingMetadataException.unknownException.reason
            )
            return
        }

        try {
            val eventType = AnalyticsEventType.SNOOPY_AD_IMPRESSION_METADATA
            val event: AnalyticsEvent =
                    analyticsReporter.eventFactory.createEvent(eventType)

            // The cast assumes the request result is a PlacementAdContext; a ClassCastException
            // here is not caught in this method and, when called from reportAdTransparency, lands
            // in its catch for Exception.
            val mediationRequest = (placementShow.placementRequestResult as PlacementAdContext).mediationRequest

            val requestParams = MediationEventReporter.createRequestParams(mediationRequest)
            event.requestParams = requestParams

            event.networkInfo = MediationEventReporter.createNetworkInfoWithDetail(
                    placementShow.fallbackNetworkModel, marketingVersion
            )
            event.adHeadersInfo = MediationEventReporter.createAdHeadersInfo(placementShow.fallbackTimestamp)

            event.metadata = AdTransparencyMetadata(metadata)
            event.extras.put("triggered_by", "impression")

            val sender = analyticsReporter.blockingEventSender
            sender.sendEvent(event, false)
        } catch (e: JSONException) {
            analyticsReporter.trackSnoopyMissingMetadata(
                    placementShow, MissingMetadataException.metadataParsingException.reason
            )
        }
    }
}
