/*
 * Pairs a mediation request with an AutoRequestTask and the future of its scheduled run, so that
 * run can be cancelled and the future slot cleared.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest

import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class AutoRequestScheduledTask(
    val mediationRequest: MediationRequest,
    val autoRetry: Boolean,
    autoRequest: AutoRequestHandler,
    val scheduledExecutorService: ScheduledThreadPoolExecutor
) {
    internal val autoRequestHelper: AutoRequestTask =
        AutoRequestTask(autoRequest, this.mediationRequest, autoRetry)
    var scheduledFuture: ScheduledFuture<*>? = null

    fun cancelScheduledRequest() {
        // Reading the field once keeps the check and the later calls on the same future.
        val scheduledFuture = this.scheduledFuture
        if (scheduledFuture != null && !scheduledFuture.isDone) {
            // Banners are logged as auto-retry and every other ad type as auto-request, with the
            // remaining delay read from the future.
            Logger.debug(
                "AutoRequestScheduledTask - Canceling "
                    + (if (mediationRequest.adType == Constants.AdType.BANNER) "auto-retry" else "auto-request")
                    + " for placement id " + mediationRequest.placementId + " ad type "
                    + mediationRequest.adType + ". Remaining time "
                    + scheduledFuture.getDelay(TimeUnit.MILLISECONDS) + "ms"
            )
            // Passing true interrupts the task if it is already running.
            scheduledFuture.cancel(true)
        }
        // The field is cleared even when the future had already finished, so a repeat call finds
        // null and does nothing.
        this.scheduledFuture = null
    }
}
