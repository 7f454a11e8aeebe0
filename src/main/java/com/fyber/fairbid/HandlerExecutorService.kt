/*
 * Adapts an Android Handler to the ExecutorService interface, so work given to it runs on the
 * handler's thread in the order it was posted. Executed and submitted runnables are wrapped in
 * SafeRunnable together with the optional CrashHandler, while callables report their errors to
 * that handler directly. The service has no lifecycle and never shuts down.
 */
package com.fyber.fairbid

import android.os.Handler
import com.fyber.fairbid.common.concurrency.SettableFuture
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class HandlerExecutorService(
    private val handler: Handler,
    @JvmField
    val errorListener: CrashHandler?
) : ExecutorService {
    override fun execute(command: Runnable) {
        handler.post(SafeRunnable(command, errorListener))
    }

    /**
     * Shutdown does nothing and the state queries always report the service as running, so
     * awaitTermination returns false at once without waiting.
     */
    override fun shutdown() {}

    override fun shutdownNow(): List<Runnable> {
        return ArrayList()
    }

    override fun isShutdown(): Boolean {
        return false
    }

    override fun isTerminated(): Boolean {
        return false
    }

    @Throws(InterruptedException::class)
    override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean {
        return false
    }

    /**
     * The future is filled later on the handler thread, so calling get on it from that same thread
     * would block the thread that is meant to complete it.
     */
    override fun <T> submit(task: Callable<T>): Future<T> {
        val future = SettableFuture.create<T>()
        handler.post {
            try {
                val listener = errorListener
                val result = try {
                    task.call()
                } catch (e: Throwable) {
                    listener?.handleError(e)
                    // The error goes to the listener first and is then rethrown, so the outer
                    // catch can also set it on the future.
                    throw e
                }
                future[result]
            } catch (e: Exception) {
                future.setException(e)
            }
        }
        return future
    }

    /**
     * The future completes with the given result only after the wrapped runnable returns.
     */
    override fun <T> submit(task: Runnable, result: T?): Future<T?> {
        val future = SettableFuture.create<T?>()
        val safeRunnable = SafeRunnable(task, errorListener)

        handler.post {
            safeRunnable.run()
            future[result]
        }

        return future
    }

    override fun submit(task: Runnable): Future<*> {
        // Uses true as the result, so get returns true once the runnable has run.
        return submit(task, true)
    }

    @Throws(InterruptedException::class)
    override fun <T> invokeAll(tasks: Collection<Callable<T>>): List<Future<T>> {
        throw RuntimeException("not implemented")
    }

    @Throws(InterruptedException::class)
    override fun <T> invokeAll(
        tasks: Collection<Callable<T>>, timeout: Long, unit: TimeUnit
    ): List<Future<T>> {
        throw RuntimeException("not implemented")
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun <T> invokeAny(tasks: Collection<Callable<T>>): T {
        throw RuntimeException("not implemented")
    }

    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    override fun <T> invokeAny(
        tasks: Collection<Callable<T>>, timeout: Long, unit: TimeUnit
    ): T {
        throw RuntimeException("not implemented")
    }
}
