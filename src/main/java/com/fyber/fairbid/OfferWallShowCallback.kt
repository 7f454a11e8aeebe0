/*
 * Handles the outcome of an offer wall show request for one placement. When an ad is available and
 * a foreground activity exists, it registers lifecycle tracking, submits a show-success analytics
 * event with its latency, notifies the listener and starts the returned intent. When there is no
 * foreground activity, or on any request error, it reports a show error through the task instead.
 */
package com.fyber.fairbid

import android.app.Activity
import android.content.Intent
import com.fyber.ads.AdFormat
import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.requesters.RequestCallback
import com.fyber.requesters.RequestError

internal class OfferWallShowCallback(
    private val request: OfferWallShowTask,
    private val placement: String,
    private val offerWallContext: OfferWallComponents
) : RequestCallback {

    override fun onAdAvailable(intent: Intent?) {
        // Falls back to an empty request id when the intent or its extra is absent.
        val requestId = intent?.getStringExtra("EXTRA_REQUEST_ID") ?: ""

        val context: Activity? = offerWallContext.activityProvider.getForegroundActivity()
        if (context != null) {
            request.registerLifecycle(offerWallContext.activityProvider, placement)
            val reporter = request.analyticsReporter as OfferWallEventReporter
            // Latency runs from the task's request timestamp to now; for example, 4,300 minus
            // 4,000 gives 300 ms.
            val latency = reporter.clock.getCurrentTimeMillis() - request.requestTimestamp
            val event = reporter.eventFactory.createEvent(AnalyticsEventType.OFFER_WALL_SHOW_SUCCESS)
            event.eventParams = OfferWallEventParams(requestId, placement)
            event.additionalData["latency"] = latency
            EventSubmitter.submit(reporter.eventSender, event, "event", event, false)
            (request.listener.get() as OfferWallListener).onShow(placement)
            // The listener hears onShow before the activity is started.
            context.startActivity(intent)
        } else {
            request.reportShowError(OfferWallError.NULL_CONTEXT_REFERENCE, placement, requestId)
        }
    }

    override fun onAdNotAvailable(adFormat: AdFormat) {
        // No action needed
    }

    override fun onRequestError(error: RequestError) {
        // Errors not listed here share UNKNOWN_ERROR with INTERNAL_ERROR, and since no intent
        // exists on this path, the request id is reported as empty.
        val showError = when (error) {
            RequestError.DEVICE_NOT_SUPPORTED -> OfferWallError.DEVICE_NOT_SUPPORTED
            RequestError.CONNECTION_ERROR -> OfferWallError.CONNECTION_ERROR
            RequestError.SDK_NOT_STARTED -> OfferWallError.SDK_NOT_STARTED
            RequestError.NULL_CONTEXT_REFERENCE -> OfferWallError.NULL_CONTEXT_REFERENCE
            RequestError.SECURITY_TOKEN_NOT_PROVIDED -> OfferWallError.SECURITY_TOKEN_NOT_PROVIDED
            RequestError.INTERNAL_ERROR -> OfferWallError.UNKNOWN_ERROR
            else -> OfferWallError.UNKNOWN_ERROR
        }
        request.reportShowError(showError, placement, "")
    }
}
