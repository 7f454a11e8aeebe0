package com.fyber.fairbid

import android.app.Activity

import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.mediation.adapter.vungle.VungleAdapter

import java.lang.ref.SoftReference

/**
 * Helper object to help us track the onActivityResume only when the
 * Liftoff Monetize ad activities are in foreground
 */
class VungleActivityTracker(private val vungleAdapter: VungleAdapter): ActivityLifecycleAdapter() {
    /**
     * Clears the reference to the intercepted activity when a known
     * ad activity is destroyed.
     */
    override fun onActivityDestroyed(activity: Activity) {
        // Matched by localClassName, so only activities listed in AdActivityRegistry are affected.
        if (AdActivityRegistry.adActivityClassNames.contains(activity.localClassName)) {
            Logger.warn("LiftOffMonetizeAdapter [Snoopy] - onActivityDestroyed: $activity, clearing the reference")
            // Clears the referenced activity, but the SoftReference object stays assigned to the
            // adapter.
            vungleAdapter.interceptedActivity?.clear()
        }
    }

    /**
     * Keeps a reference to the resumed activity if it is a known ad activity.
     */
    override fun onActivityResumed(activity: Activity) {
        if (AdActivityRegistry.adActivityClassNames.contains(activity.localClassName)) {
            Logger.warn("LiftOffMonetizeAdapter [Snoopy] - onActivityResumed: $activity - setting most current ad activity")
            // A SoftReference lets the garbage collector reclaim the activity instead of the
            // adapter keeping it alive.
            vungleAdapter.interceptedActivity = SoftReference(activity)
        }
    }
}
