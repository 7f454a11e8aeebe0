/*
 * Routes LogSink info, debug and error messages to FyberLogger, tagging each one with a fixed
 * source name.
 */
package com.fyber.fairbid

import com.fyber.utils.FyberLogger

internal object OfferWallLogger : LogSink {
    private const val SOURCE = "OfferWall SDK"

    override fun info(message: String) {
        FyberLogger.c(SOURCE, message)
    }

    override fun debug(message: String) {
        FyberLogger.m(SOURCE, message)
    }

    override fun error(message: String) {
        FyberLogger.b(SOURCE, message)
    }
}
