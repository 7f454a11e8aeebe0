/*
 * Handles a fatal SDK error. It logs the error and, when an application context exists, reports
 * the crash through the event controller and shuts down the executor once the report finishes.
 * Without a context it shuts the executor down at once. In both cases it then disables the SDK,
 * and in debug builds it also exits the process five seconds later via the main handler.
 */
package com.fyber.fairbid

import com.fyber.FairBid
import com.fyber.fairbid.internal.DevLogger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.internal.ServiceContainer
import com.fyber.fairbid.internal.Utils

internal class CrashHandler(private val sdk: ServiceContainer) {

    fun handleError(t: Throwable) {
        DevLogger.error(t, "FairBid has encountered an error and is shutting down in 5 seconds.")

        val serviceContainer = SdkHolder.serviceContainer
        val appContext = serviceContainer.contextProvider().applicationContext

        if (appContext != null) {
            // The adapter pool is read only after FairBid has started. Before that, null is passed
            // to the report.
            val adapterPool = if (FairBid.isStarted()) {
                SdkHolder.adapterPool()
            } else {
                null
            }

            val eventController = serviceContainer.eventController.value as CrashEventReporter

            eventController.report(t, adapterPool, true) {
                shutdownExecutor(sdk)
            }
        } else {
            sdk.executorService.value.shutdown()
        }

        serviceContainer.fairBidState.value.disableSDK()

        if (appContext != null && Utils.isDebug(appContext)) {
            sdk.mainHandler.value.postDelayed({ exitProcess() }, 5000L)
        }
    }

    companion object {
        @JvmStatic
        fun shutdownExecutor(sdk: ServiceContainer) {
            sdk.executorService.value.shutdown()
        }

        @JvmStatic
        fun exitProcess() {
            System.exit(0)
        }
    }
}
