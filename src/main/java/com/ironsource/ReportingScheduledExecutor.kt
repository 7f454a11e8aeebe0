/*
 * Runs scheduled tasks on daemon threads and, after each task, reports failures through the onLog
 * and onError callbacks given at construction. A failure arrives either as the throwable passed to
 * afterExecute or, for tasks wrapped as futures, by calling get on the finished future.
 */
package com.ironsource

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Extends [ScheduledThreadPoolExecutor] with propagation of runnable and callable errors.
 */
class ReportingScheduledExecutor(
    corePoolSize: Int = ThreadConfig.defaultCorePoolSize(),
    private val onError:Function1<Throwable?, Unit> = { },
    private val onLog:Function1<String, Unit> = { }
) : ScheduledThreadPoolExecutor(
    corePoolSize,
    DaemonThreadFactory()
) {


    private fun formatMessage(message: String?): String {
        return this.javaClass.name + " RuntimeException caught: " + message
    }

    override fun afterExecute(runnable: Runnable?, exception: Throwable?) {
        super.afterExecute(runnable, exception)
        if (exception != null) {
            onLog.invoke(formatMessage(exception.toString()))
            onError.invoke(exception)
        } else if (runnable is Future<*> && (runnable as Future<*>).isDone) {
            try {
                (runnable as Future<*>).get()
            } catch (e: CancellationException) {
                ErrorTracker.getInstance().log(e)
                onLog.invoke(formatMessage(e.toString()))
                onError.invoke(e)
            } catch (e: ExecutionException) {
                ErrorTracker.getInstance().log(e)
                onLog.invoke(formatMessage(e.toString()))
                // Hands onError the task's own exception, unwrapped from the ExecutionException.
                onError.invoke(e.cause)
            } catch (e: InterruptedException) {
                ErrorTracker.getInstance().log(e)
                onLog.invoke(formatMessage(e.toString()))
                // Restores the interrupt flag that catching the exception cleared; onError is
                // skipped.
                Thread.currentThread().interrupt()
            }
        }
    }
}
