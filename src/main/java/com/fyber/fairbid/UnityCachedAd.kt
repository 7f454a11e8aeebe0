/*
 * Base class for Unity Ads cached ads, in which both availability and display depend on the ready
 * flag. displayOn calls UnityAds.show with a UnityFullscreenShowListener that wraps the subclass's
 * createShowListener. If the ad is not ready, displayOn sends NOT_READY instead. onClose sets the
 * display's close listener to true.
 */
package com.fyber.fairbid

import android.app.Activity
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.unity3d.ads.UnityAds
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

internal abstract class UnityCachedAd(
    val instanceId: String,
    activityProvider: ActivityProvider,
    adDisplay: AdDisplay,
    executorService: ScheduledExecutorService
) : BaseCachedAd(adDisplay, activityProvider, executorService) {

    abstract val logTag: String
    /**
     * Starts false; the atomic flag can be set and read from different threads.
     */
    val ready = AtomicBoolean(false)

    protected abstract fun createShowListener(): (Any?) -> Unit
    
    /**
     * Availability follows the ready flag alone, which UnityFullscreenLoadListener sets.
     */
    final override fun isAvailable(): Boolean = ready.get()

    /* Activity display override */
    final override fun displayOn(activity: Activity) {
        Logger.debug("$logTag - show() triggered")
        // Readiness is checked again when the ad is displayed, because the ad may have waited in
        // BaseCachedAd for an activity after isAvailable was checked.
        if (ready.get()) {
            UnityAds.show(
                activity,
                instanceId,
                UnityFullscreenShowListener(this, createShowListener())
            )
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
    }

    /* ShowListener callbacks */
    open fun onClose() {
        Logger.debug("$logTag - onClose() for instance id: $instanceId triggered")
        // A subclass that overrides onClose keeps this close signal only if it calls super.
        adDisplay.closeListener.set(true)
    }
}
