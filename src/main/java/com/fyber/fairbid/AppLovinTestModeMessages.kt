/*
 * Turns the AppLovin test-mode situation into a readable status line plus the test-mode flag that
 * is actually in effect. A fixed table covers the four listed start states, each combined with the
 * publisher's latest test-mode value and with whether a Google Ad Id is known. Each combination
 * maps to a message template and an effective flag. resolveMessage builds the matching key from
 * its arguments, looks it up and fills the ad id into the template. Once the SDK has started, the
 * effective flag follows the start state rather than the latest value, as the messages say a
 * change needs an app restart.
 */
package com.fyber.fairbid

/**
 * Holds information for Applovins plugin test mode.
 */
abstract class AppLovinTestModeMessages {

    companion object {

        /**
         * Sixteen entries, four per start state, one for each pairing of latest value and ad-id
         * availability. Templates containing %s appear only where isGaidAvailable is true, so a
         * null gaid never reaches a placeholder. isTestModeEnabled copies the latest value for
         * NOT_STARTED_YET, is true in every SDK_STARTED_WITH_TEST_MODE_ON row, and is false in
         * every row of the other two start states.
         */
        private val messageMap = mapOf(
            // SDK not started yet, test mode enabled by publisher
            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.NOT_STARTED_YET,
                isLatestTestModeValueOn = true,
                isGaidAvailable = true
            ) to TestInfoMessageState(
                message = "google Ad Id: %s",
                isTestModeEnabled = true
            ),

            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.NOT_STARTED_YET,
                isLatestTestModeValueOn = true,
                isGaidAvailable = false
            ) to TestInfoMessageState(
                message = "google Ad Id is not available yet or is not accessible on this device, test mode may not work",
                isTestModeEnabled = true
            ),


            // SDK not started yet, test mode disabled by publisher
            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.NOT_STARTED_YET,
                isLatestTestModeValueOn = false,
                isGaidAvailable = true
            ) to TestInfoMessageState(
                message = "google Ad Id: %s",
                isTestModeEnabled = false
            ),

            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.NOT_STARTED_YET,
                isLatestTestModeValueOn = false,
                isGaidAvailable = false
            ) to TestInfoMessageState(
                message = "google Ad Id is not available yet",
                isTestModeEnabled = false
            ),


            // SDK started with test mode disabled, test mode now enabled by publisher
            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.SDK_STARTED_WITH_TEST_MODE_OFF,
                isLatestTestModeValueOn = true,
                isGaidAvailable = true
            )to TestInfoMessageState(
                message = "google Ad Id: %s\nIn order to enable test mode, the app must be restarted",
                isTestModeEnabled = false
            ),

            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.SDK_STARTED_WITH_TEST_MODE_OFF,
                isLatestTestModeValueOn = true,
                isGaidAvailable = false
            ) to TestInfoMessageState(
                message = "In order to enable test mode, the app must be restarted",
                isTestModeEnabled = false
            ),


            // SDK started with test mode disabled, test mode still disabled by publisher
            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.SDK_STARTED_WITH_TEST_MODE_OFF,
                isLatestTestModeValueOn = false,
                isGaidAvailable = true
            ) to TestInfoMessageState(
                message = "google Ad Id: %s\nSDK was already started and test mode was not enabled",
                isTestModeEnabled = false
            ),

            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.SDK_STARTED_WITH_TEST_MODE_OFF,
                isLatestTestModeValueOn = false,
                isGaidAvailable = false
            ) to TestInfoMessageState(
                message = "SDK was already started and test mode was not enabled",
                isTestModeEnabled = false
            ),


            // SDK started with test mode enabled
            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.SDK_STARTED_WITH_TEST_MODE_ON,
                isLatestTestModeValueOn = true,
                isGaidAvailable = true
            ) to TestInfoMessageState(
                message = "google Ad Id: %s (SDK was already started and test mode was enabled)",
                isTestModeEnabled = true
            ),

            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.SDK_STARTED_WITH_TEST_MODE_ON,
                isLatestTestModeValueOn = true,
                isGaidAvailable = false
            ) to TestInfoMessageState(
                message = "Test mode should be on but there is no google Ad Id available right now",
                isTestModeEnabled = true
            ),

            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.SDK_STARTED_WITH_TEST_MODE_ON,
                isLatestTestModeValueOn = false,
                isGaidAvailable = true
            ) to TestInfoMessageState(
                message = "google Ad Id: %s\nIn order to disable test mode, the app must be restarted",
                isTestModeEnabled = true
            ),

            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.SDK_STARTED_WITH_TEST_MODE_ON,
                isLatestTestModeValueOn = false,
                isGaidAvailable = false
            ) to TestInfoMessageState(
                message = "Test mode should be on but there is no google Ad Id available right now\nIn order to disable test mode, the app must be restarted",
                isTestModeEnabled = true
            ),


            // SDK started with test mode enabled but the gaid was not available
            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.SDK_STARTED_WITH_TEST_MODE_ON_BUT_GAID_NOT_AVAILABLE,
                isLatestTestModeValueOn = true,
                isGaidAvailable = true
            ) to TestInfoMessageState(
                message = "google Ad Id: %s\nIn order to enable test mode, the app must be restarted\n(the google Ad Id was not available when Applovin started)",
                isTestModeEnabled = false
            ),

            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.SDK_STARTED_WITH_TEST_MODE_ON_BUT_GAID_NOT_AVAILABLE,
                isLatestTestModeValueOn = true,
                isGaidAvailable = false
            ) to TestInfoMessageState(
                message = "google Ad Id is not available yet or is not accessible on this device, test mode will not work\nIn order to enable test mode, the app must be restarted",
                isTestModeEnabled = false
            ),

            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.SDK_STARTED_WITH_TEST_MODE_ON_BUT_GAID_NOT_AVAILABLE,
                isLatestTestModeValueOn = false,
                isGaidAvailable = true
            ) to TestInfoMessageState(
                message = "google Ad Id: %s\nSDK was already started and test mode was not enabled\n(the google Ad Id was not available when Applovin started)",
                isTestModeEnabled = false
            ),

            TestModeStateConstraints(
                appLovinStartedWithTestMode = TestModeStartState.SDK_STARTED_WITH_TEST_MODE_ON_BUT_GAID_NOT_AVAILABLE,
                isLatestTestModeValueOn = false,
                isGaidAvailable = false
            ) to TestInfoMessageState(
                message = "SDK was already started and test mode was not enabled\n(the google Ad Id was not available when Applovin started)",
                isTestModeEnabled = false
            )
        )

        /**
         * Formats the message and returns it, with the value of the
         * currently enabled state for test mode.
         *
         * @param appLovinStartedWithTestMode if the AppLovin SDK was started with the test mode property enabled/disabled.
         * @param isLatestTestModeValueOn if the latest state of the test mode value is on or off.
         * @param gaid the latest available gaid or null if not found.
         *
         */
        @JvmStatic
        fun resolveMessage(
            appLovinStartedWithTestMode: TestModeStartState,
            isLatestTestModeValueOn: Boolean,
            gaid: String?
        ): Pair<String, Boolean> {

            // Lookup depends on TestModeStateConstraints equality over these three fields.
            // Availability is only gaid != null; the id's content is not checked.
            val state = TestModeStateConstraints(
                appLovinStartedWithTestMode = appLovinStartedWithTestMode,
                isLatestTestModeValueOn = isLatestTestModeValueOn,
                isGaidAvailable = gaid != null
            )

            // Null when no entry matches; the code below then falls back to a generic message and
            // false.
            val messageState = messageMap[state]

            val prettyMessage =
                messageState?.message?.let {
                    // String.format ignores surplus arguments, so templates without %s come back
                    // unchanged. Example: start state SDK_STARTED_WITH_TEST_MODE_OFF, latest value
                    // on, gaid "g-1" gives "google Ad Id: g-1\nIn order to enable test mode, the
                    // app must be restarted".
                    it.format(gaid)
                } ?: "No information available for the current Applovin test mode state."

            // The flag defaults to false when nothing matched, so an unknown state reads as test
            // mode off. For the example above, the pair is the restart message and false, because
            // the SDK started with test mode off.
            return Pair(prettyMessage, messageState?.isTestModeEnabled ?: false)
        }

    }
}
