/*
 * Base for cached ads keyed by an instance id that turn network callbacks into SDK signals.
 * Subclasses supply only a log tag. Load failures complete fetchFuture with a failing result.
 * Click, close and display callbacks feed the AdDisplay built for the base class.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

internal abstract class InstanceCachedAd(
    val instanceId: String,
    context: Context,
    activityProvider: ActivityProvider,
    val uiExecutorService: ExecutorService,
    adType: Constants.AdType,
    executorService: ScheduledExecutorService
) : BaseCachedAd(
    AdDisplay.newBuilder().build(),
    activityProvider,
    executorService
), FetchableAd {
    /**
     * onLoadError is the only place in this class that completes this future, so a successful
     * result has to be set by other code.
     */
    val fetchFuture = SettableFuture.create<DisplayableFetchResult>()

    var cachedObject: Any? = null

    abstract val logTag: String

    fun onLoadError(loadError: FetchFailure) {
        Logger.warn("$logTag - onLoadError() called. Error: ${loadError.errorType}")

        // Whoever waits on fetchFuture receives the failure wrapped in a DisplayableFetchResult.
        fetchFuture.set(DisplayableFetchResult(loadError))
    }

    fun onClick() {
        adDisplay.clickEventStream.sendEvent(true)
    }

    fun onClose() {
        // Close is set once on the listener, while click and display are sent as stream events.
        adDisplay.closeListener.set(true)
    }

    fun onDisplay() {
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }
}
