package com.fyber.fairbid

import java.util.concurrent.Callable

/**
 * "Wraps" a given [Callable], catching any [Throwable] that it throws, and then notifying [errorListener] (if not `null`)
 * and rethrowing it.
 */
internal class ErrorReportingCallable(
    val innerCallable: Callable<*>,
    val errorListener: CrashHandler?
) : Callable<Any?> {
    @Throws(Exception::class)
    override fun call(): Any? =
        try {
            innerCallable.call()
        } catch (throwable: Throwable) {
            // The listener is told first, then the same throwable propagates unchanged to the
            // caller.
            errorListener?.handleError(throwable)
            throw throwable
        }
}
