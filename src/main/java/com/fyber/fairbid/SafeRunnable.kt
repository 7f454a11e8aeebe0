/*
 * Runs a wrapped Runnable and hands any Throwable to the optional handler instead of letting it
 * propagate.
 */
package com.fyber.fairbid

class SafeRunnable(private val inner: Runnable, private val errorHandler: CrashHandler?): Runnable {
    override fun run() {
        try {
            inner.run()
        } catch (t: Throwable) {
            errorHandler?.handleError(t)
        }
    }
}
