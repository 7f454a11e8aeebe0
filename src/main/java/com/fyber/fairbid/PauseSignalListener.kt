/*
 * Reacts to app pause signals: going to background records it in the user session tracker and
 * sends a background analytics event tagged with the raw user id, while coming to foreground hands
 * the signal to the mediation manager.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.MediationManager

internal class PauseSignalListener(private val mediationManager: MediationManager): PauseListener {

    override fun onBackground(pauseSignal: PauseSignal) {
        with(mediationManager) {
            userSessionTracker.trackBackground()
            val reporter = analyticsReporter
            val rawUserId = user.rawUserId
            val event = reporter.eventFactory.createEvent(AnalyticsEventType.USER_SESSION_IN_BACKGROUND)
            event.customParams["user_id"] = rawUserId
            reporter.eventSender.sendEvent(event, true)
        }
    }

    override fun onForeground(pauseSignal: PauseSignal) {
        mediationManager.trackSessionOnLoad(pauseSignal)
    }
}
