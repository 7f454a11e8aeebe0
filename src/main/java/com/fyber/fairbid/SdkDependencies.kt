/*
 * Groups the scheduled executor, clock helper and analytics reporter so they can be passed as one
 * object.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Utils

import java.util.concurrent.ScheduledThreadPoolExecutor

class SdkDependencies(
    val scheduledExecutorService: ScheduledThreadPoolExecutor,
    val clockHelper: Utils.ClockHelper,
    val analyticsReporter: MediationEventReporter,
)
