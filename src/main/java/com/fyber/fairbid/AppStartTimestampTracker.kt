/*
 * Stores the SDK init timestamp in the analytics data holder and also saves it as the first
 * app-version, SDK and SDK-version start timestamps, each only if none is stored yet.
 */
package com.fyber.fairbid

internal class AppStartTimestampTracker(
    private val dataHolder: AnalyticsDataHolder,
    queuingEventSender: QueuingEventSender,
    private val installMetricsManager: SessionPrefsHolder,
) : BaseTimestampSender(queuingEventSender, SdkLogSink) {

    override fun setInitTimestamp(timestamp: Long) {
        (dataHolder as DefaultAnalyticsDataHolder).initTimestamp = timestamp
        val firstAppVersionStartTimestamp =
            installMetricsManager.storage.preferences.getLong("first_app_version_start_timestamp", -1L)

        // -1 is the default returned when the key is absent, so each first-start value is written
        // once and later calls leave it unchanged.
        if (firstAppVersionStartTimestamp == -1L) {
            with(installMetricsManager.storage) {
                setFirstAppVersionStartTimestamp(timestamp)
            }
        }

        val firstSdkStartTimestamp =
            installMetricsManager.storage.preferences.getLong("first_sdk_start_timestamp", -1L)

        if (firstSdkStartTimestamp == -1L) {
            with(installMetricsManager.storage) {
                setFirstSdkStartTimestamp(timestamp)
            }
        }

        val firstSdkVersionStartTimestamp =
            installMetricsManager.storage.preferences.getLong("first_sdk_version_start_timestamp", -1L)

        if (firstSdkVersionStartTimestamp == -1L) {
            with(installMetricsManager.storage) {
                setFirstSdkVersionStartTimestamp(timestamp)
            }
        }
    }

}
