package com.fyber.fairbid.mediation.abstr

/**
 * Returns the test mode log message, if any, paired with the given test mode indication.
 * @param canTestMode whether test mode is enabled
 */
fun getBiddingOnlyTestModeInfo(canTestMode: Boolean): Pair<String?, Boolean> {
    // The message is present only when test mode is allowed; the flag is returned unchanged.
    val logMessage = "Test mode only applies to bidding".let {
        if (canTestMode) it else null
    }
    return Pair(logMessage, canTestMode)
}
