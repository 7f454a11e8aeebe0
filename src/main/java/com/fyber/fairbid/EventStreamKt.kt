package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.EventStream
import java.util.concurrent.Executor

/**
 * Helper function to add an event listener to an EventStream using an Executor
 */
internal fun <T> EventStream<T>.addEventListener(
    executor: Executor,
    listener: EventStream.EventListener<T>
) {
    // Lets callers pass the executor first; both arguments go to addListener in its own order.
    addListener(listener, executor)
}
