/*
 * Holds the shared fields of session events, which also serve as custom params.
 */
package com.fyber.fairbid

abstract class BaseSessionEvent(
    val priority: Int,
    val timestamp: Long,
    val retryCount: Int,
    val sdkSessionId: String,
    val connectionType: String,
    val userSessionId: String,
    val isFinal: Boolean
) : CustomParams
