package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger

/**
 * Sends each LogSink level to the Logger method of the same level.
 */
object SdkLogSink : LogSink {
    override fun logError(message: String) = Logger.error(message)
    override fun logWarn(message: String) = Logger.warn(message)
    override fun logDebug(message: String) = Logger.debug(message)
}
