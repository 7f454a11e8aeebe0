/*
 * Holds a ContextReference and a ScheduledThreadPoolExecutor together as one read-only pair.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.ContextReference
import java.util.concurrent.ScheduledThreadPoolExecutor

class ActivityExecutorPair(
    val activityProvider: ContextReference,
    val executor: ScheduledThreadPoolExecutor
)
