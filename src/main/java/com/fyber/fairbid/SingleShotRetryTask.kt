package com.fyber.fairbid

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implementation of the functionality to run a [RetryTask] a single time,
 * as well as the ability to reset it back to its original state.
 */
internal class SingleShotRetryTask(
    task: RetryTask,
    retrySchedule: RetrySchedule,
    executorService: ScheduledThreadPoolExecutor
) : BackoffRetryTask(task, retrySchedule, executorService) {

    private val ready = AtomicBoolean(true)

    override fun reset() {
        super.reset()
        ready.set(true)
    }

    /**
     * Left empty so the inherited trigger cannot start the task; runOnce() is the only entry
     * point.
     */
    override fun execute() {
        // Does nothing
    }

    fun runOnce() {
        // Only the first caller wins until reset() sets the flag back to true, even with
        // concurrent callers.
        if (ready.compareAndSet(true, false)) {
            super.execute()
        }
    }
}
