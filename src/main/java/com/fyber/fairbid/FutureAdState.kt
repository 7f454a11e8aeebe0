/*
 * Holds the shared state of one pending ad: a verifiable future linked to a plain result future
 * through the given executor, plus fetching and ready flags and a last update time.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.concurrency.VerifiableSettableFuture

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class FutureAdState(
    private val executorService: ScheduledExecutorService
) {
    val verifiableResult: VerifiableSettableFuture<Any> = VerifiableSettableFuture(null, null)
    val result: SettableFuture<Any> = SettableFuture.create()
    val isFetching = AtomicBoolean()
    val isReady = AtomicBoolean()
    var lastUpdateTime: Long = 0

    init {
        // Linking is done once at construction, before any caller can set or wait on either
        // future.
        FutureUtils.link(verifiableResult, result, executorService)
    }
}
