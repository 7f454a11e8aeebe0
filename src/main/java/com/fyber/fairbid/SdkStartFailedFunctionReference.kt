/*
 * Adapts SdkStartReporter.reportEventSdkStartedFail to a two-argument function taking an error
 * code and a message.
 */
package com.fyber.fairbid

import kotlin.jvm.functions.Function2

/**
 * Function reference to [SdkStartReporter.reportEventSdkStartedFail].
 */
internal class SdkStartFailedFunctionReference(private val reporter: SdkStartReporter) :
    Function2<Int, String, Unit> {
    override fun invoke(errorCode: Int, errorMessage: String) {
        reporter.reportEventSdkStartedFail(errorCode, errorMessage)
    }

}
