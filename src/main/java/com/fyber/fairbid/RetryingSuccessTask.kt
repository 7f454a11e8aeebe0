package com.fyber.fairbid

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * - Retries a [task] delayed with backoff, given a [executorService]
 * - Will invoke a given [onSuccessCallback] on [onSuccess]
 */
class RetryingSuccessTask(
    task: Runnable,
    executorService: ScheduledExecutorService,
    private val onSuccessCallback: () -> Unit
) : BackoffRetryTask(task, RetrySchedule(*RETRY_DELAYS_SECONDS, unit = TimeUnit.SECONDS), executorService), ResponseListener {

    /**
     * Success hook of ResponseListener: it only forwards to onSuccessCallback, while scheduling
     * and backoff stay in BackoffRetryTask with the delays below.
     */
    override fun onSuccess() {
        onSuccessCallback()
    }

    private companion object {
        // Delays between retries: 10s, 20s, 40s, 1m20s, 2m40s, 5m
        private val RETRY_DELAYS_SECONDS = longArrayOf(10, 20, 40, 80, 160, 300)
    }
}
