/*
 * Wraps a previously installed uncaught-exception handler. The first uncaught exception is sent to
 * the SDK's exception reporter, with the adapter pool when FairBid has started or without it when
 * only OfferWall has. That exception is then passed on to the previous handler. Later exceptions,
 * from any thread, are neither reported nor forwarded.
 */
package com.fyber.fairbid

import com.fyber.FairBid
import com.fyber.fairbid.ads.OfferWall
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.mediation.adapter.AdapterPool
import java.util.concurrent.atomic.AtomicBoolean

internal class ChainedUncaughtExceptionHandler(
    private val previousHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    // Only the first uncaught exception is reported and forwarded
    private val isHandling = AtomicBoolean(false)

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        if (isHandling.compareAndSet(false, true)) {
            try {
                // If neither FairBid nor OfferWall has started, nothing is reported, but the
                // exception is still forwarded.
                if (FairBid.isStarted()) {
                    val adapterPool: AdapterPool = SdkHolder.adapterPoolHolder.provideAdapterPool()
                    (SdkHolder.components.exceptionReporter.value as ExceptionReporter)
                        .reportException(ex, adapterPool, false, null)
                } else if (OfferWall.isStarted()) {
                    (SdkHolder.components.exceptionReporter.value as ExceptionReporter)
                        .reportException(ex, null, false, null)
                }
            } catch (e: Exception) {
                // Exceptions thrown while reporting are printed and swallowed, so they do not
                // replace the original one.
                e.printStackTrace()
            } finally {
                // Runs even when reporting fails, so the previous handler still sees the first
                // exception. When there is no previous handler, the exception goes no further.
                previousHandler?.uncaughtException(thread, ex)
            }

        }
    }

}
