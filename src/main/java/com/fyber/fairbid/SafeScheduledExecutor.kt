/*
 * Every execute, schedule and submit override here wraps the task in SafeRunnable or
 * ErrorReportingCallable with the same CrashHandler and passes it to a pool of 10 core threads. On
 * rejection, each override logs an error and, where a result is expected, returns a placeholder
 * instead of throwing.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Scheduled executor that wraps every submitted task and logs, instead of throwing, when a task is
 * rejected because the executor is shut down.
 */
internal class SafeScheduledExecutor(
    private val wrapperContext: CrashHandler?
) : ScheduledThreadPoolExecutor(10) {
    
    override fun execute(r: Runnable) {
        try {
            super.execute(SafeRunnable(r, wrapperContext))
        } catch (e: RejectedExecutionException) {
            Logger.error("Runnable rejected because executor is shut down")
        }
    }
    
    /**
     * After a rejection, the caller gets a NoOpScheduledFuture built from the original, unwrapped
     * runnable rather than from a scheduled task.
     */
    override fun schedule(r: Runnable, l: Long, unit: TimeUnit): ScheduledFuture<*> {
        return try {
            super.schedule(SafeRunnable(r, wrapperContext), l, unit)
        } catch (e: RejectedExecutionException) {
            Logger.error("Runnable rejected because executor is shut down")
            NoOpScheduledFuture<Any?>(r)
        }
    }
    
    /**
     * The SettableFuture returned on rejection is newly created, and nothing in this class ever
     * sets it.
     */
    override fun submit(r: Runnable): Future<*> {
        return try {
            super.submit(SafeRunnable(r, wrapperContext))
        } catch (e: RejectedExecutionException) {
            Logger.error("Runnable rejected because executor is shut down")
            SettableFuture.create<Any>()
        }
    }
    
    /**
     * Callables are wrapped in ErrorReportingCallable, which keeps the Callable<T> type for the
     * returned Future<T>.
     */
    override fun <T : Any> submit(task: Callable<T>): Future<T> {
        return try {
            super.submit(ErrorReportingCallable<T>(task, wrapperContext))
        } catch (e: RejectedExecutionException) {
            Logger.error("Runnable rejected because executor is shut down")
            SettableFuture.create<T>()
        }
    }
    
    override fun <T : Any> submit(task: Runnable, o: T): Future<T> {
        return try {
            super.submit(SafeRunnable(task, wrapperContext), o)
        } catch (e: RejectedExecutionException) {
            Logger.error("Runnable rejected because executor is shut down")
            SettableFuture.create<T>()
        }
    }
}
