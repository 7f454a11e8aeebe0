package com.fyber.fairbid

/**
 * A session event whose parameter map combines the base event's session fields with an SDK init
 * timestamp read from the data holder.
 */
internal class SdkSessionEvent2(
    eventId: Int,
    timestamp: Long,
    eventVersion: Int,
    private val dataHolder: AnalyticsDataHolder,
    sdkSessionId: String,
    connectionType: String,
    userSessionId: String,
    background: Boolean) : BaseSessionEvent(
        eventId,
        timestamp,
        eventVersion,
        sdkSessionId,
        connectionType,
        userSessionId,
        background) {

    override fun getEventParams(): Map<String, Any> {
        // The holder must be an AnalyticsDataHolderImpl, or this cast throws ClassCastException.
        val holder = dataHolder as AnalyticsDataHolderImpl
        return mapOf(
            "connection_type" to connectionType,
            "sdk_session_id" to sdkSessionId,
            "sdk_init_timestamp" to (holder.sdkInitTimestamp ?: holder.timestampProvider.initTimestamp),
            "event_version" to eventVersion,
            "event_creation_timestamp" to timestamp,
            "event_id" to id,
            "user_session_id" to userSessionId,
            "background" to isBackground)
    }
}
