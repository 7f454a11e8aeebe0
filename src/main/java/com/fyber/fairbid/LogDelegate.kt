/*
 * Sends each message to a sink chosen per call: the SDK sink once FairBid has started, otherwise
 * the offer wall logger once OfferWall has started, otherwise logcat. Output therefore switches as
 * soon as either one starts.
 */
package com.fyber.fairbid

import com.fyber.FairBid
import com.fyber.fairbid.ads.OfferWall

internal object LogDelegate: LogSink {

    override fun debug(message: String) {
        when {
            FairBid.isStarted() -> SdkLogSink
            OfferWall.isStarted() -> OfferWallLogger
            else -> LogcatDebugLogger
        }.debug(message)
    }

    override fun info(message: String) {
        when {
            FairBid.isStarted() -> SdkLogSink
            OfferWall.isStarted() -> OfferWallLogger
            else -> LogcatDebugLogger
        }.info(message)
    }

    override fun error(message: String) {
        when {
            FairBid.isStarted() -> SdkLogSink
            OfferWall.isStarted() -> OfferWallLogger
            else -> LogcatDebugLogger
        }.error(message)
    }
}
