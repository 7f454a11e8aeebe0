/*
 * Watches activity starts. When a started activity's local class name is in the target list, it
 * records that name on the ad display and detaches itself from the provider.
 */
package com.fyber.fairbid

import android.app.Activity
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.ContextReference

/**
 * Listener that reports when one of the target activities is started
 */
internal class ActivityWatcher(
    private val display: AdDisplay,
    private val targetActivities: List<String>
) : ActivityLifecycleListener {

    override fun onActivityStarted(provider: ActivityProvider, activity: Activity?) {
        activity?.localClassName?.let {
            if (targetActivities.contains(it)) {
                // The listener removes itself only after a match, and the cast means the provider
                // must be a ContextReference.
                display.activityStarted.set(it)
                (provider as ContextReference).lifecycleListeners.remove(this)
            }
        }
    }
}
