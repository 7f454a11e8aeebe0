/*
 * Waits for an activity to become ready and then shows the pending banner on it, one time only.
 */
package com.fyber.fairbid

import android.app.Activity
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.request.MediationRequest

internal class MediationActivityListener(
    private val displayHandler: BannerDisplayHandler,
    private val request: MediationRequest
) : ActivityLifecycleListener {
    override fun onActivityReady(activityProvider: ActivityProvider, activity: Activity?) {
        // A null activity leaves this listener registered, so a later callback can still show the
        // banner.
        if (activity == null) {
            return
        }

        (activityProvider as ContextReference).activityListeners.remove(this)

        // Because the listener has already removed itself, the banner is shown at most once.
        // Casting the controller and display manager to BannerController and DisplayCallbacks
        // throws ClassCastException if they are other types.
        with(displayHandler) {
            (controller as BannerController)
                .showBanner(activity, request, displayManager.value as DisplayCallbacks)
        }
    }
}
