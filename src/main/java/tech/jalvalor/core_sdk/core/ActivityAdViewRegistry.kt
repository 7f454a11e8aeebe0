package tech.jalvalor.core_sdk.core

import java.util.Collections.synchronizedMap
import java.util.concurrent.atomic.AtomicReference

/**
 * A thread-safe registry of ad views, grouped by namespace.
 *
 * Each namespace maps to an [ActivityAdView] instance holding the ad views added under it.
 */
internal object ActivityAdViewRegistry {

    /**
     * Changing this only affects later adds; views already added stay under their previous key.
     */
    internal val namespace: AtomicReference<String> = AtomicReference("crackle")
    internal val activityAdViewMap: MutableMap<Any, ActivityAdView> = synchronizedMap(mutableMapOf())

    /**
     *  Adds an ad view to the current namespace's [ActivityAdView] instance.
     */
    internal fun addActivityAdView(adView: Any) {
        try {
            // Holding the map lock makes getOrPut and the insert one step, so concurrent adds for
            // one key share a single ActivityAdView.
            synchronized(activityAdViewMap) {
                val key = namespace.get()
                val activityAdView = activityAdViewMap.getOrPut(key) { ActivityAdView() }
                // New views always start with false.
                activityAdView.adViewMap[adView] = false
            }
        } catch (e: Throwable) {
            ErrorReporter.logError(
                e.stackTraceToString(),
                "ADD_ACTIVITY_AD_VIEW_EXCEPTION"
            )
        }
    }

    /**
     * Returns the flag stored for the ad view in the first namespace that tracks it.
     *
     * @return the stored flag, or `true` if no namespace tracks the view or an error occurs.
     */
    internal fun isActivityAdView(adView: Any): Boolean {
        return try {
            // Iterating a synchronizedMap requires holding its lock.
            synchronized(activityAdViewMap) {
                // If a view sits in several namespaces, map iteration order decides which flag is
                // returned.
                for (map in activityAdViewMap) {
                    val isActivity: Boolean? = map.value.adViewMap[adView]
                    if (isActivity != null) return isActivity
                }
                true
            }
        } catch (e: Throwable) {
            ErrorReporter.logError(
                e.stackTraceToString(),
                "GET_ACTIVITY_AD_VIEW_EXCEPTION"
            )
            true
        }
    }

    /**
     * Removes an ad view from the registry across all namespaces.
     */
    internal fun removeActivityAdView(adView: Any) {
        try {
            synchronized(activityAdViewMap) {
                for (map in activityAdViewMap) {
                    // Removes from every namespace; ActivityAdView entries left empty stay in the
                    // map.
                    map.value.adViewMap.remove(adView)
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.logError(
                e.stackTraceToString(),
                "REMOVE_ACTIVITY_AD_VIEW_EXCEPTION"
            )
        }
    }
}
