package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture

/**
 * Holds the value assigned to a fetch and the [SettableFuture] that is notified with its result.
 */
internal abstract class PendingFetch<out T : FetchableAd>(
    val value: Double,
    val fetchFuture: SettableFuture<FetchResult<T>>
)
