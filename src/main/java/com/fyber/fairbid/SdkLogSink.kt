/*
 * Adapts the LogSink interface to the SDK's Logger, passing each message unchanged at the matching
 * level.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger

object SdkLogSink : LogSink {
    override fun error(message: String) = Logger.error(message)
    override fun info(message: String) = Logger.info(message)
    override fun debug(message: String) = Logger.debug(message)
}
