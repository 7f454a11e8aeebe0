/*
 * Keeps track of full-screen ads that were shown for placements with auto-request enabled, and
 * forces them closed when the app moves to a screen that their adapters do not list. onEvent
 * watches each show request's displayed listener. A confirmed display adds the request to
 * pendingAds, and its close listener takes it out again. onActivityChanged decides whether a
 * restart is needed, and the next restart signal from the PauseSignal acts on that decision once.
 * register must run first to connect the lifecycle callbacks, the ad event stream and the activity
 * listeners.
 */
package com.fyber.fairbid

import android.app.Activity
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

internal class AutoRequestRestarter(
    private val autoRequestController: AutoRequestController,
    private val scheduledExecutor: ScheduledExecutorService
) : EventStream.EventListener<AdEvent>, PauseListener, ActivityLifecycleListener {

    // Ads that were displayed and are not closed yet
    private var pendingAds = emptyList<PlacementShowAdRequest>()
    /**
     * Set by onActivityChanged and cleared atomically by onRestartSignal, so one activity change
     * leads to at most one round of forced closes.
     */
    private val restartNeeded = AtomicBoolean(false)

    /**
     * toString of the last non-null activity seen, or null before the first one, so any switch to
     * another activity instance counts as a change.
     */
    private var lastActivityName : String? = null

    fun register(
        activityProvider: ActivityProvider,
        adLifecycleEventStream: MediationEventHub
    ) {
        val pauseListener = PauseSignal(500, "Autorequest restarter signal")
        val contextReference = activityProvider as ContextReference
        contextReference.application?.registerActivityLifecycleCallbacks(pauseListener)
        pauseListener.listeners.add(this)
        adLifecycleEventStream.eventStream.addListener(this, scheduledExecutor)

        contextReference.activityListeners.add(this)
    }

    override fun onEvent(event: AdEvent) {
        if (event is PlacementShowAdRequest &&
            // Autorequest is not used for banners
            event.adType != Constants.AdType.BANNER &&
            autoRequestController.isAutoRequestEnabled(event.placementShow.placementId)
        ) {
            event.adDisplay.adDisplayedListener.addListener(
                {
                    displayed, _ -> trackDisplayedAd(event, displayed)
                },
                scheduledExecutor)
        }
    }

    private fun trackDisplayedAd(
        adRequest: AdEvent,
        adDisplayed: Boolean?
    ) {
        if (adDisplayed == true) {
            val adRequest = adRequest as PlacementShowAdRequest
            // += on a read-only list builds a new list and reassigns the field, so the loop in
            // onRestartSignal walks the list it read when the loop started.
            pendingAds += adRequest
            adRequest.adDisplay.closeListener.addListener(
                { _, _ -> removePendingAd(adRequest) }, scheduledExecutor
            )
        }
    }

    private fun removePendingAd(adRequest: PlacementShowAdRequest) {
        // Removes the first equal element and does nothing if the request is not present.
        pendingAds -= adRequest
    }

    override fun onPauseSignal(pauseSignal: PauseSignal) {
        // noop
    }

    override fun onRestartSignal(pauseSignal: PauseSignal) {
        if (restartNeeded.compareAndSet(true, false)) {
            for (ad in pendingAds) {
                val listener = ad.adDisplay
                if (listener != null) {
                    val mediationRequest = ad.mediationRequest
                    Logger.debug(String.format("Autorequest for placement - %s and ad type - %s seems to be stopped. Let's `reboot` it...",
                        mediationRequest.placementId, mediationRequest.adType))
                    // Completes the ad's close listener with true, as if the ad itself had been
                    // closed.
                    listener.closeListener.set(true)
                }
            }
        }
    }

    override fun onActivityChanged(activityProvider: ActivityProvider, activity: Activity?) {
        if (activity == null) {
            return
        }

        val currentActivityName = lastActivityName
        lastActivityName = activity.toString()

        // For example, if a pending ad's adapter lists the new activity's localClassName, the
        // result is false and no restart follows; moving to any other activity gives true.
        val activityChanged = lastActivityName != currentActivityName
        val simpleActivityName = activity.localClassName
        val supportedActivitiesContainsNewScreen =
            pendingAds.any { pendingAdRequest ->
                val activityList =
                    pendingAdRequest.placementShow.networkResult?.networkAdapter?.activities
                activityList?.contains(simpleActivityName) == true
            }

        // Overwritten on every change, so a later move onto a supported screen cancels a restart
        // that has not run yet.
        restartNeeded.set(activityChanged && !supportedActivitiesContainsNewScreen)
    }
}
