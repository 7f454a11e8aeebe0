/*
 * Tracks activity lifecycle events to report when the offer wall closes. onActivityCreated stores
 * the request id from the activity's intent. Destroying an OfferWallActivity completes closeFuture
 * and unregisters these callbacks. Completing the future runs postClose on the background
 * executor, which hands dispatchClose to the main thread. dispatchClose sends an OFFER_WALL_CLOSE
 * analytics event with the latency since the show, then calls the listener's onClose.
 */
package com.fyber.fairbid

import android.app.Activity
import android.os.Bundle
import com.fyber.ads.ofw.OfferWallActivity
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.utils.FyberLogger

internal class OfferWallActivityInterceptor(
        private val placementId: String?,
        private val ofwCallbackDispatcher: OfferWallShowTask,
        private val activityProvider: ContextReference
) : ActivityLifecycleAdapter() {

    /**
     * dispatchClose reads this, so onActivityCreated must run first, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var requestId: String
    private val closeFuture: SettableFuture<Boolean> = SettableFuture.create()

    init {
        // The close work is registered once, at construction, and runs when closeFuture completes.
        FutureUtils.onComplete(closeFuture, SdkHolder.backgroundExecutor()) { postClose() }
    }

    private fun postClose() {
        val mainExecutor = SdkHolder.mainThreadHandler()
        mainExecutor.post { this.dispatchClose() }
    }

    private fun dispatchClose() {
        val closedRequestId = requestId
        // Report the close event with the time elapsed since the show, then notify the listener
        val reporter = ofwCallbackDispatcher.eventReporter as OfferWallEventReporter
        // Elapsed time since the show started, so a show at 1000 ms and a close at 4500 ms gives
        // 3500.
        val latency = reporter.clockHelper.getCurrentTimeMillis() - ofwCallbackDispatcher.showStartTime
        val event = reporter.eventFactory.createEvent(AnalyticsEventType.OFFER_WALL_CLOSE)
        event.offerWallData = OfferWallEventData(closedRequestId, placementId)
        event.customParams.put("latency", latency)
        sendEvent(reporter.eventSender, event, "event", event, false)
        ofwCallbackDispatcher.listenerReference.get().onClose(placementId)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val requestId = activity.intent.extras?.getString("EXTRA_REQUEST_ID")
        if (requestId == null) {
            FyberLogger.warn("OfferWallActivityInterceptor", "Unable to obtain the requestId from the activity, falling back to an empty value")
            // The empty fallback keeps requestId initialized, so dispatchClose can still report
            // the close.
            this.requestId = ""
        } else {
            this.requestId = requestId
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Canonical names are compared, so destroying any other activity does not signal a close.
        if (activity.javaClass.canonicalName == OfferWallActivity::class.java.canonicalName) {
            closeFuture.set(true)
            activityProvider.application?.unregisterActivityLifecycleCallbacks(this)
        }
    }
}
