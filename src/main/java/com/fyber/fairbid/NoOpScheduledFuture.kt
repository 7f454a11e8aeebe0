/*
 * A scheduled future that does nothing: running it has no effect, it has no delay, it compares
 * equal to every delayed task, and both get calls return null at once. It reports itself as
 * cancelled yet not done, and cancel returns false.
 */
package com.fyber.fairbid

import java.util.concurrent.Delayed
import java.util.concurrent.FutureTask
import java.util.concurrent.RunnableScheduledFuture
import java.util.concurrent.TimeUnit

internal class NoOpScheduledFuture(runnable: Runnable) : FutureTask<Any?>(runnable, null), RunnableScheduledFuture<Any?> {
    override fun cancel(mayInterruptIfRunning: Boolean) = false
    override fun isCancelled() = true
    override fun isDone() = false
    override fun isPeriodic() = false
    override fun run() {}
    override fun getDelay(unit: TimeUnit) = 0L
    override fun compareTo(other: Delayed) = 0
    override fun get() = null
    override fun get(timeout: Long, unit: TimeUnit) = null
}
