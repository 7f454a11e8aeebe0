/*
 * Relays each activity resume and pause to IronSource.onResume and IronSource.onPause, overriding
 * only those two callbacks of the adapter.
 */
package com.fyber.fairbid

import android.app.Activity
import com.ironsource.mediationsdk.IronSource

class IronSourceActivityLifecycleCallbacks : ActivityLifecycleAdapter() {
    override fun onActivityResumed(activity: Activity) {
        IronSource.onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        IronSource.onPause(activity)
    }
}
