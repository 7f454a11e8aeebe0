/*
 * Pauses and resumes ad refresh as activities move through their lifecycle, using the shared
 * ActivityAdViewManager.activityAdViewMap. The map is keyed by each activity's hashCode string,
 * plus a fixed "crackle" entry, and each entry's adViewMap pairs an ad view with a flag: true once
 * it is paused and false once it is reloaded. Create and resume point
 * ActivityAdViewManager.namespace at the current activity's key. Destroy drops that activity's
 * entry, and stop starts a background prefetch of app data.
 */
package tech.jalvalor.core_sdk.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The namespace holds the same hashCode string that keys the map in the other callbacks.
        ActivityAdViewManager.namespace.set(activity.hashCode().toString())
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Each change to the map locks on the map itself, the same lock the pause and resume
        // callbacks use.
        synchronized(ActivityAdViewManager.activityAdViewMap) {
            ActivityAdViewManager.activityAdViewMap.remove(activity.hashCode().toString())
        }
    }

    override fun onActivityPaused(activity: Activity) {
        try {
            synchronized(ActivityAdViewManager.activityAdViewMap) {
                // Views under the fixed "crackle" key are paused along with the current activity's
                // own views.
                val activityInfo = ActivityAdViewManager.activityAdViewMap["crackle"]
                activityInfo?.adViewMap?.keys?.forEach { adView ->
                    when (adView) {
                        is CrackleAdView -> adView.cancelRefresh()
                        is CrackleMediationAdView -> adView.cancelRefresh()
                    }
                    val activityAdView = ActivityAdViewManager.activityAdViewMap["crackle"]
                    // This only updates the value for a key that is already present, so the key
                    // set being iterated keeps its size.
                    activityAdView?.adViewMap?.set(adView, true)
                }
                val currentActivityInfo = ActivityAdViewManager.activityAdViewMap[activity.hashCode().toString()]
                currentActivityInfo?.adViewMap?.keys?.forEach { adView ->
                    when (adView) {
                        is CrackleAdView -> adView.cancelRefresh()
                        is CrackleMediationAdView -> adView.cancelRefresh()
                    }
                    val activityAdView = ActivityAdViewManager.activityAdViewMap[activity.hashCode().toString()]
                    activityAdView?.adViewMap?.set(adView, true)
                }
            }
        } catch (error: Throwable) {
            // Any Throwable is caught and logged, so a failure here does not escape the lifecycle
            // callback.
            ErrorReporter.logErrorWithDefaults(error.stackTraceToString(), "ACTIVITY_PAUSED_EXCEPTION")
        }
    }

    override fun onActivityResumed(activity: Activity) {
        try {
            ActivityAdViewManager.namespace.set(activity.hashCode().toString())
            val activityAdViewInfo: ActivityAdView = synchronized(ActivityAdViewManager.activityAdViewMap) {
                // On the first resume an empty entry is created for the activity.
                ActivityAdViewManager.activityAdViewMap.getOrPut(activity.hashCode().toString()) { ActivityAdView() }
            }

            // The flag is switched atomically from true to false, so only the first resume of an
            // entry skips the reload. Every later resume reloads the views.
            if (activityAdViewInfo.isFirstTime.compareAndSet(true, false)) return
            // The loop runs outside the lock. Only the flag update below takes it, once for each
            // view.
            activityAdViewInfo.adViewMap.forEach { (adView, _) ->
                when (adView) {
                    is CrackleAdView -> {
                        if (adView.adFormats.isNotEmpty()) {
                            val info = ApiCache.findAdUnitInfo(
                                adView.adFormats[0],
                                adView.adUnitId
                            )
                            // With an interval of 0 the view is skipped entirely, so its flag is
                            // also left unchanged.
                            if (info.refreshInterval == 0) return@forEach
                            adView.cancelRefresh()
                            // The current time in milliseconds is passed as a decimal string,
                            // together with the cached unit info.
                            adView.requestAd(System.currentTimeMillis().toString(), info)
                        }
                    }
                    is CrackleMediationAdView -> {
                        if (adView.adSizes.isNotEmpty()) {
                            val info = ApiCache.findAdUnitInfo(
                                adView.adSizes[0],
                                adView.adUnitId
                            )
                            if (info.refreshInterval == 0) return@forEach
                            adView.cancelRefresh()
                            adView.requestAd(System.currentTimeMillis().toString(), info)
                        }
                    }
                }
                synchronized(ActivityAdViewManager.activityAdViewMap) {
                    val activityAdView = ActivityAdViewManager.activityAdViewMap[activity.hashCode().toString()]
                    activityAdView?.adViewMap?.set(adView, false)
                }
            }
        } catch (error: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                error.stackTraceToString(),"ACTIVITY_RESUMED_EXCEPTION"
            )
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // The work runs on the IO dispatcher in the process-wide lifecycle scope rather than in
        // one tied to the stopped activity.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            prefetchAppData(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
