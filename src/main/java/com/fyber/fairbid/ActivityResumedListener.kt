/*
 * Watches activity resumes and, when the resumed activity's canonical class name is in the given
 * list, tests the predicate on the executor. On the first passing test it invokes the callback and
 * then unregisters this listener from the application's lifecycle callbacks.
 */
package com.fyber.fairbid

import android.app.Activity
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.ContextReference
import java.util.concurrent.ScheduledExecutorService

class ActivityResumedListener(
    private val activityClassNames: List<String>,
    private val activityProvider: ActivityProvider,
    private val onMatchedCallback: (activity: Activity) -> Unit,
    private val matchPredicate: (activity: Activity) -> Boolean,
    private val executor: ScheduledExecutorService
) : ActivityLifecycleAdapter() {

    override fun onActivityResumed(activity: Activity) {
        // canonicalName is null for anonymous and local classes, so such activities are never
        // matched.
        val activityClassName = activity.javaClass.canonicalName

        if (activityClassName != null && activityClassNames.contains(activityClassName)) {
            // The predicate and the callback run later on the executor, not on the thread that
            // delivered the resume event.
            executor.execute {
                dispatchIfMatched(this, activity)
            }
        }
    }

    private fun dispatchIfMatched(
        listener: ActivityResumedListener,
        activity: Activity,
    ) {
        // When the predicate fails, the listener stays registered, so a later resume of a listed
        // activity is tested again.
        if (listener.matchPredicate(activity)) {
            listener.onMatchedCallback(activity)
            (listener.activityProvider as ContextReference).application?.unregisterActivityLifecycleCallbacks(listener)
        }
    }
}
