package com.fyber.fairbid

/**
 * Stores the init timestamp that the server returns in response to the start event.
 */
class StartEventTimestampHandler(
    private val dataHolder: AnalyticsDataHolder,
    queuingEventSender: QueuingEventSender
) : StartEventResponseHandler(queuingEventSender, OfferWallLogger) {

    /**
     * Requires dataHolder to be an AnalyticsDataHolderImpl; the cast throws otherwise.
     */
    override fun setInitTimestamp(timestamp: Long) {
        (dataHolder as AnalyticsDataHolderImpl).initTimestamp = timestamp
    }
}
