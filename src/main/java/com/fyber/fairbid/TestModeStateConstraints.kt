/*
 * Holds the AppLovin start state, the latest test mode flag and GAID accessibility together as one
 * value.
 */
package com.fyber.fairbid

data class TestModeStateConstraints(
    val applovinStartedWithTestMode: TestModeStartState,
    val isLatestTestModeValueOn: Boolean,
    val isGaidAccessible: Boolean
)
