/*
 * Records a fetch's start time, its refresh flag and its result future.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture

class FetchRequest(
    val startTimeMillis: Long,
    val forceRefresh: Boolean,
    val fetchResultFuture: SettableFuture<*>
) {
    /**
     * Defaults to no forced refresh and a new future.
     */
    constructor(startTimeMillis: Long) : this(
        startTimeMillis,
        false,
        SettableFuture.create<Any?>()
    )
}
