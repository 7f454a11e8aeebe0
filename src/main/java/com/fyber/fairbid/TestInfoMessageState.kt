/*
 * Pairs a test-info message with whether test mode is on; toString prints both fields.
 */
package com.fyber.fairbid

internal data class TestInfoMessageState(
    val message: String,
    val isTestModeEnabled: Boolean
) {
    override fun toString(): String =
        "TestInfoMsgAndState(message=$message, isTestModeEnabled=$isTestModeEnabled)"
}
