/*
 * Shows a cached ad on the foreground activity, or queues the ad until an activity becomes
 * available. When there is no activity, show marks the AdDisplay as waiting and adds this ad to
 * the ContextReference's adsWaitingForActivity list. Later, onActivityAvailable removes the ad
 * from that list and displays it, and a TIMEOUT display result also removes it. The activity
 * provider must be a ContextReference, or each of those casts throws ClassCastException.
 */
package com.fyber.fairbid

import android.app.Activity
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.CachedAd
import java.util.concurrent.ScheduledExecutorService

internal abstract class BaseCachedAd(val adDisplay: AdDisplay,
                                     protected val activityProvider: ActivityProvider,
                                     protected val executor: ScheduledExecutorService) : CachedAd, ActivityLifecycleListener {

    var onShowCallback: ((AdDisplay) -> Unit)? = null

    override fun show(): AdDisplay {
        val activity = activityProvider.foregroundActivity
        return if (activity != null) {
            // The callback runs before displayOn, so it sees the AdDisplay before any display work
            // begins.
            onShowCallback?.invoke(adDisplay)
            displayOn(activity)
            adDisplay
        } else {
            adDisplay.waitingForActivity = true
            // This listener takes the ad off the waiting list if the display times out, so a later
            // activity does not show an expired ad.
            adDisplay.displayEventStream.addEventListener(executor) { displayResult: DisplayResult -> handleDisplayResult(displayResult) }
            (activityProvider as ContextReference).adsWaitingForActivity.add(this)
            adDisplay
        }
    }

    abstract fun displayOn(activity: Activity)

    override fun onActivityAvailable(activityProvider: ActivityProvider, activity: Activity?) {
        // A null activity is ignored, and the ad stays queued for the next notification.
        if (activity != null) {
            (activityProvider as ContextReference).adsWaitingForActivity.remove(this)
            onShowCallback?.invoke(adDisplay)
            adDisplay.waitingForActivity = false
            displayOn(activity)
        }
    }

    private fun handleDisplayResult(displayResult: DisplayResult) {
        if (displayResult.error?.errorType == DisplayResult.ErrorType.TIMEOUT) {
            (activityProvider as ContextReference).adsWaitingForActivity.remove(this)
        }
    }

}
