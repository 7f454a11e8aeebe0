package tech.jalvalor.ironsource

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ironsource.mediationsdk.IronSource
import tech.jalvalor.s2.IronSourceSsp

/**
 * Registered by InitRunner: keeps IronSourceSsp's current Activity (banners are created on one) and tells
 * the ironSource SDK when an Activity resumes or pauses.
 */
internal class LifecycleManager : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        IronSourceSsp.setCurrentActivity(activity)
        IronSource.onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        IronSource.onPause(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
