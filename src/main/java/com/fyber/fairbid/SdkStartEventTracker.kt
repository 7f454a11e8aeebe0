/*
 * Declares an AnalyticsReporter built from a start reporter, event factory, blocking sender, clock
 * and ANR reporter.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Utils

internal class SdkStartEventTracker(
    private val sdkStartReporter: SdkStartReporter,
    private val eventFactory: EventFactory,
    private val blockingEventSender: BlockingEventSender,
    private val clockHelper: Utils.ClockHelper,
    private val anrReporter: AnrReporter
) : AnalyticsReporter
