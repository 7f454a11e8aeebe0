/*
 * Offer wall show step that registers an activity-lifecycle interceptor for the placement and, on
 * a show failure, reports an analytics event before notifying the registered listener. Both paths
 * rely on casts: the reporter must be an OfferWallEventReporter and the listener reference must
 * hold an OfferWallListener.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.ads.offerwall.ShowOptions
import com.fyber.fairbid.internal.ContextReference
import java.util.concurrent.atomic.AtomicReference

class OfferWallShowTask(
    val listener: AtomicReference<Any?>,
    val analyticsReporter: AnalyticsReporter,
    private val startTimeMillis: Long,
    private val showOptions: ShowOptions
) : OfferWallShowBase() {

    override fun registerLifecycle(activityProvider: ContextReference, placementId: String?) {
        val interceptor = OfferWallActivityInterceptor(
            placementId,
            this,
            activityProvider
        )
        // If the application is null, the interceptor is not registered.
        activityProvider.application?.registerActivityLifecycleCallbacks(interceptor)
    }

    override fun reportShowError(
        error: OfferWallError,
        placementId: String?,
        requestId: String
    ) {
        val reporter = analyticsReporter as OfferWallEventReporter
        // Latency is the time elapsed since the task's start, e.g. start 1000 and now 1250 gives
        // 250 ms.
        val latency = reporter.clockHelper.currentTimeMillis - startTimeMillis
        val event = reporter.eventFactory.create(AnalyticsEventType.OFFER_WALL_SHOW_FAILURE)
        event.offerWallData = OfferWallEventData(requestId, placementId)
        event.params["latency"] = latency
        event.params["ofw_error"] = error
        EventDispatchHelper.dispatch(reporter.blockingEventSender, event, "event", event, false)
        val offerWallListener = listener.get() as OfferWallListener
        offerWallListener.onShowError(placementId, error)
    }
}
