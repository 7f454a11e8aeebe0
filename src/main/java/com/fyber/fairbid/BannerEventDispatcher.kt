/*
 * Turns banner ad events from an event stream into BannerListener callbacks: request start, load,
 * show, click and error. Events whose ad type is not BANNER are dropped at once. Show requests
 * register listeners on the ad display, so later display results, impressions and clicks are
 * reported as they happen. Each notification goes to two listener references read from the same
 * ListenerHolder. The primary listener is always called through mainHandler. The fallback listener
 * is called directly on whatever thread runs the notify method, which is usually
 * uiExecutorService. Errors schedule a new auto request through autoRequestController, and shows
 * stop its retry mechanism.
 */
package com.fyber.fairbid

import android.os.Handler
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.session.UserSessionTracker

/**
 * bannerRetry is handed to autoRequestController whenever an error is reported, so the next
 * attempt for that placement can be scheduled.
 */
internal class BannerEventDispatcher(
    private val autoRequestController: AutoRequestController,
    private val uiExecutorService: HandlerExecutorService,
    private val mainHandler: Handler,
    listenerHandler: ListenerHolder,
    private val userSessionTracker: UserSessionTracker,
    private val bannerRetry: BannerDisplayHandler
) : EventStream.EventListener<AdEvent> {

    /**
     * Both holder fields point to the same listenerHandler. Methods read listenerRef through
     * primaryListenerHolder and fallbackListenerRef through secondaryListenerHolder.
     */
    private val primaryListenerHolder = listenerHandler
    private val secondaryListenerHolder = listenerHandler

    /**
     * The AuditRequest and AdTypeConfig branches do nothing. Any banner event that matches no
     * branch is ignored.
     */
    override fun onEvent(event: AdEvent) {
        val t = event.takeIf { it.adType == Constants.AdType.BANNER } ?: return
        when (t) {
            is MediationRequestCachedAd -> {
                // Only requests that did not come from an ad object announce their start.
                // stopRetryMechanism runs right away on the caller's thread, while the
                // onRequestStart callback is queued on uiExecutorService.
                if (t.mediationRequest.isRequestFromAdObject.not()) {
                    uiExecutorService.execute {
                        forwardRequestStart(t)
                    }

                    autoRequestController.stopRetryMechanism(t.placementId)
                }
            }
            is DisplayableMediationResult -> {
                // A failed display result is reported as an error, and that report also schedules
                // an auto request.
                uiExecutorService.execute { deliverDisplayError(t) }
            }
            is PlacementShowAdRequest -> {
                handleShowLifecycle(t)
            }
            is BannerRequest -> {
                // Uses the network model to build impression data when there is one. Otherwise the
                // data falls back to the banner placement type, the session's banner impression
                // count, the impression position as a string and the request id.
                val data = t.networkModel
                    ?.let { ImpressionDataHelper.createImpressionData(it, userSessionTracker, true) }
                    ?: DefaultImpressionData(
                        Constants.AdType.BANNER.placementType,
                        userSessionTracker.currentSession.impressionsFor(Constants.AdType.BANNER),
                        t.impressionPosition.toString(),
                        t.requestId
                    )
                // Passes true for isRequestFromPublisher, so listeners always hear about a
                // BannerRequest show.
                uiExecutorService.execute { forwardShow(t, data) }
            }
            is AuditRequest,
            is AdTypeConfig -> {
            }
        }

    }

    /**
     * Casts to MediationRequestCachedAd, so it must only be called from the matching branch in
     * onEvent. Any other event type would throw ClassCastException.
     */
    private fun forwardRequestStart(t: AdEvent) {
        notifyRequestStart(
            t.placementId,
            (t as MediationRequestCachedAd).mediationRequest.requestId
        )
    }

    private fun forwardShow(t: AdEvent, data: ImpressionData) {
        notifyShow(
            t.placementId,
            data,
            true
        )
    }

    private fun deliverLoad(listener: BannerListener, placementId: Int) = listener.onLoad(placementId.toString())

    /**
     * Casts to DisplayableMediationResult. Publisher visibility comes from the request, not from
     * the result.
     */
    private fun deliverDisplayError(t: AdEvent) {
        val result = (t as DisplayableMediationResult)
        val request = result.request
        val displayResult = result.displayResult
        val isRequestFromPublisher = !request.isRequestFromAdObject
        notifyError(
            request,
            BannerError(displayResult.errorMessage, displayResult.fetchFailure),
            isRequestFromPublisher
        )
    }

    /**
     * Wires up to three listeners on adDisplay. The display-result listener is added only for
     * non-refresh requests. The impression listener is always added. The click listener is added
     * only for publisher requests. Every callback first bails out if the request has been
     * cancelled.
     */
    private fun handleShowLifecycle(showRequest: PlacementShowAdRequest) {
        val adDisplay = showRequest.adDisplay
        val request = showRequest.mediationRequest
        val placementId = showRequest.placementId
        val isRefreshRequest = request.isRefresh
        val bannerWrapper = showRequest.placementShow
        if (!isRefreshRequest) {
            adDisplay.displayEventStream.addEventListener(
                uiExecutorService
            ) { result ->
                if (request.isCancelled) return@addEventListener

                // Takes the failure path when the result is unsuccessful, or when it succeeded but
                // there is no wrapper or its view is not available. A null bannerWrapper makes the
                // comparison with true false.
                if (!result.isSuccess || result.bannerWrapper?.isViewAvailable != true) {
                    val isRequestFromPublisher = !request.isRequestFromAdObject
                    if (result.isSuccess) {
                        // A successful result on a destroyed banner ends silently: no error and no
                        // onLoad.
                        if (!result.wasBannerDestroyed) {
                            // Rare case: we received successful DisplayResult, but the BannerView is null - we have a problem
                            val fallbackNetworkModel = bannerWrapper.fallbackNetworkModel
                            val networkName = fallbackNetworkModel?.name ?: "[unknown]"
                            notifyError(
                                request,
                                BannerError(
                                    "Something unexpected happened - received  AdShowLifecycleEvent: $showRequest but there's no Banner View from $networkName to be attached on screen",
                                    RequestFailure.UNKNOWN
                                ), isRequestFromPublisher
                            )
                        }
                    } else {
                        notifyError(
                            request,
                            BannerError(result.errorMessage, result.fetchFailure),
                            isRequestFromPublisher
                        )
                    }

                    return@addEventListener
                }
                // Ad-object requests stop here, so only publisher requests get onLoad.
                if (request.isRequestFromAdObject) {
                    return@addEventListener
                }
                onAutoRequestEnded(placementId)
            }
        }

        adDisplay.adDisplayedListener.addListener(
            { result, e ->
                if (request.isCancelled) return@addListener

                // A result of true waits for the impression store to update before building
                // impression data, ending the auto request and reporting the show. A false or null
                // result is reported as an error only for non-refresh requests. For refresh
                // requests it is dropped.
                if (result == true) {
                    request.addImpressionStoreUpdatedListener({ _, _ ->
                        val data = ImpressionDataHelper.createImpressionData(
                            showRequest,
                            userSessionTracker,
                            true
                        )
                        autoRequestController.onAutoRequestEnded(placementId)
                        notifyShow(
                            placementId,
                            data,
                            !request.isRequestFromAdObject
                        )
                    }, uiExecutorService)
                } else if (!isRefreshRequest) {
                    // The same fallback text is used both when e is null and when e has no
                    // message.
                    val exception = e ?: Exception("Unknown error while displaying banner - $placementId")
                    val isRequestFromPublisher = !request.isRequestFromAdObject
                    notifyError(
                        request,
                        BannerError(
                            exception.message
                                ?: "Unknown error while displaying banner - $placementId",
                            RequestFailure.UNKNOWN
                        ), isRequestFromPublisher
                    )
                }
            }, uiExecutorService
        )

        if (!request.isRequestFromAdObject) {
            // firstEventFuture fires once, so only the first click is forwarded to listeners.
            adDisplay.clickEventStream.firstEventFuture.addListener(
                { _, _ ->
                    if (request.isCancelled) return@addListener
                    disableAutoRequest(placementId)
                }, uiExecutorService
            )
        }
    }

    /**
     * Delivers onLoad to the primary listener on the main thread and to the fallback listener
     * directly.
     */
    private fun onAutoRequestEnded(placementId: Int) {
        (primaryListenerHolder.listenerRef.get() as BannerListener?)?.let {
            mainHandler.post { deliverLoad(it, placementId) }
        }
        (secondaryListenerHolder.fallbackListenerRef.get() as BannerListener?)?.onLoad(placementId.toString())
    }

    /**
     * Delivers onClick. Apart from that, this method does not touch autoRequestController.
     */
    private fun disableAutoRequest(placementId: Int) {
        (primaryListenerHolder.listenerRef.get() as BannerListener?)?.let {
            mainHandler.post { deliverClick(it, placementId) }
        }
        (secondaryListenerHolder.fallbackListenerRef.get() as BannerListener?)?.onClick(placementId.toString())
    }

    private fun deliverClick(listener: BannerListener, placementId: Int) = listener.onClick(placementId.toString())

    private fun deliverRequestStart(
        listener: BannerListener,
        placementId: Int,
        requestId: String
    ) = listener.onRequestStart(placementId.toString(), requestId)

    private fun notifyRequestStart(placementId: Int, requestId: String) {
        (primaryListenerHolder.listenerRef.get() as BannerListener?)?.let {
            mainHandler.post { deliverRequestStart(it, placementId, requestId) }
        }
        (secondaryListenerHolder.fallbackListenerRef.get() as BannerListener?)?.onRequestStart(
            placementId.toString(),
            requestId
        )
    }

    private fun deliverShow(
        listener: BannerListener,
        placementId: Int,
        data: ImpressionData
    ) = listener.onShow(placementId.toString(), data)

    private fun notifyShow(
        placementId: Int,
        impressionData: ImpressionData,
        isRequestFromPublisher: Boolean
    ) {
        // The retry mechanism stops even when no listener is notified. This covers ad-object
        // requests.
        autoRequestController.stopRetryMechanism(placementId)

        if (isRequestFromPublisher) {
            (primaryListenerHolder.listenerRef.get() as BannerListener?)?.let {
                mainHandler.post { deliverShow(it, placementId, impressionData) }
            }
            (secondaryListenerHolder.fallbackListenerRef.get() as BannerListener?)?.onShow(
                placementId.toString(),
                impressionData
            )
        }
    }

    private fun deliverError(
        listener: BannerListener,
        placementId: Int,
        bannerError: BannerError
    ) = listener.onError(placementId.toString(), bannerError)

    private fun notifyError(
        request: MediationRequest,
        bannerError: BannerError,
        isRequestFromPublisher: Boolean
    ) {
        // Schedules an auto request for every error before the publisher check. Ad-object requests
        // are therefore retried without their listeners being told.
        autoRequestController.scheduleAutoRequest(bannerRetry, request, false)

        val placementId = request.placementId

        if (isRequestFromPublisher) {
            (primaryListenerHolder.listenerRef.get() as BannerListener?)?.let {
                mainHandler.post { deliverError(it, placementId, bannerError) }
            }
            (secondaryListenerHolder.fallbackListenerRef.get() as BannerListener?)?.onError(
                placementId.toString(),
                bannerError
            )
        }
    }
}
