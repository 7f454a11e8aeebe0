/*
 * Tracks when a piece of auction data expires and notifies each listener once, either on expiry or
 * on cancellation. A settable future is wrapped with a timeout equal to the data's remaining
 * lifetime. Its single completion handler runs on the scheduled executor, decides between expiry
 * and cancellation, and drains the pending listeners. addListener queues a listener while the
 * future is pending or answers it directly once it has completed. The pendingListeners lock keeps
 * those two paths from missing each other.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ExpirableObjectWrapper(
    private val expirable: AuctionData,
    private val clockHelper: Utils.ClockHelper,
    private val executorService: ScheduledThreadPoolExecutor
) {

    private val pendingListeners = mutableListOf<ExpirationListener>()
    private val expirationFuture = SettableFuture.create<Void>().let { future ->
        expirable.run {
            val startTime = startTimeMillis
            val lifetimeMillis = timeToLiveMillis()
            // Remaining lifetime from now: for example, start 1000, TTL 5000 and now 3000 give a
            // 3000 ms timeout.
            val remainingTime = startTime + lifetimeMillis - clockHelper.currentTimeMillis

            FutureUtils.withTimeout(
                future,
                executorService,
                remainingTime,
                TimeUnit.MILLISECONDS
            )
        }
    }.also { future ->
        future.addListener(

            { _, e: Throwable? ->

                val isExpired = FutureUtils.isTimeout(e)
                if (isExpired) {
                    Logger.debug("ExpirableObjectWrapper - AuctionData - Expiration reached - started at ${expirable.startTimeMillis.formatAsTime()} for ${expirable.timeToLiveMillis().formatAsTime()}")
                } else {
                    expirable.run {
                        val remainingTime = startTimeMillis + timeToLiveMillis() - clockHelper.currentTimeMillis
                        Logger.debug("ExpirableObjectWrapper - AuctionData - Canceling the expiration - started at ${startTimeMillis.formatAsTime()} for ${timeToLiveMillis().formatAsTime()}, remaining time ${remainingTime.formatAsTime()} ")
                    }
                }

                // The list is snapshotted and cleared under the lock, then notified outside it, so
                // each queued listener is called once and slow callbacks do not block addListener.
                synchronized(pendingListeners) {
                    pendingListeners.toList().apply {
                        pendingListeners.clear()
                    }
                }.forEach {
                    if (isExpired) {
                        it.onExpired()
                    } else {
                        it.onExpirationCanceled()
                    }
                }

            },
            executorService
        )
    }

    fun addListener(listener: ExpirationListener) {
        if (expirationFuture.isDone) {
            runCatching {
                expirationFuture.get()
                listener.onExpirationCanceled()
            }
                .exceptionOrNull()
                ?.let {
                    if (FutureUtils.isTimeout(it)) {
                        listener.onExpired()
                    } else {
                        listener.onExpirationCanceled()
                    }
                }
        } else {
            // isDone is re-checked inside the lock, so a listener is only queued before the drain
            // takes the lock. If the future finished in between, the recursive call takes the
            // completed branch instead.
            val added = synchronized(pendingListeners) {
                !expirationFuture.isDone && pendingListeners.add(listener)
            }
            if (!added) {
                addListener(listener)
            }
        }
    }

}
