/*
 * Tracks the Chartboost impression activity through lifecycle events and ignores all other
 * activities. On resume it stores a soft reference to that activity in the adapter, and on destroy
 * it clears that reference.
 */
package com.fyber.fairbid

import android.app.Activity

import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.mediation.adapter.chartboost.ChartboostAdapter

import java.lang.ref.SoftReference

class ChartboostActivityLifecycleCallback(val adapter: ChartboostAdapter) :
    ActivityLifecycleAdapter() {
    override fun onActivityDestroyed(activity: Activity) {
        if (listOf("com.chartboost.sdk.view.CBImpressionActivity").contains(activity.localClassName)) {
            Logger.warn("ChartboostAdapter [Snoopy] - onActivityDestroyed: $activity, clearing the reference")
            // This clears whatever reference the adapter holds without checking it against the
            // destroyed activity, and does nothing when none is set.
            adapter.activityReference?.clear()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (listOf("com.chartboost.sdk.view.CBImpressionActivity").contains(activity.localClassName)) {
            Logger.warn("ChartboostAdapter [Snoopy] - onActivityResumed: $activity - setting most current ad activity")
            adapter.activityReference = SoftReference(activity)
        }
    }
}
