package com.fyber.fairbid

/**
 * Event carrying the SDK session parameters.
 */
internal class SdkSessionEvent(
    priority: Int,
    timestamp: Long,
    retryCount: Int,
    private val dataHolder: DataHolder,
    sdkSessionId: String,
    connectionType: String,
    userSessionId: String,
    isFinal: Boolean
) : BaseSessionEvent(
    priority,
    timestamp,
    retryCount,
    sdkSessionId,
    connectionType,
    userSessionId,
    isFinal
) {

    override fun buildParams(): Map<String, Any> {
        val dh = dataHolder as SessionData

        // If for some reason we don't have the timestamp, fall back to another one
        // so we do not send a 0 timestamp.
        val sdkInitTimestamp = if (dh.sdkInitTimestamp > 0) dh.sdkInitTimestamp else dh.timestamps.fallbackInitTimestamp.value

        return mapOf(
            "connection_type" to connectionType,
            "sdk_session_id" to sdkSessionId,
            "sdk_init_timestamp" to sdkInitTimestamp,
            "event_version" to retryCount,
            "event_creation_timestamp" to timestamp,
            "event_id" to priority,
            "user_session_id" to userSessionId,
            "background" to isFinal
        )
    }
}
