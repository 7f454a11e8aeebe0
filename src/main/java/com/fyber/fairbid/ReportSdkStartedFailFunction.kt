/*
 * A function object that forwards an SDK start failure's code and message to the reporter's start
 * event reporter.
 */
package com.fyber.fairbid

class ReportSdkStartedFailFunction(
    private val receiver: MediationEventReporter
) : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
        receiver.sdkStartEventReporter.reportStartFailed(p1, p2)
    }
}
