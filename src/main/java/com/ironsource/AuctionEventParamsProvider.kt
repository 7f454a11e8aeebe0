/*
 * Builds the parameter map sent with an auction event from the AuctionData this provider holds. An
 * entry is added only when its source value is present, so empty values never reach the map.
 * Trials and fallback are included only for the event types that isReportableEvent matches. The
 * auction id is added for every event type.
 */
package com.ironsource

import android.text.TextUtils

class AuctionEventParamsProvider(
    private val auctionData: AuctionData
) : AuctionEventParamsSource {

    override fun buildEventParams(event: AuctionEventType): Map<String, Any> {
        // A new HashMap is made on each call, so every caller gets its own mutable map and entry
        // order is not fixed.
        val eventParams: MutableMap<String, Any> = HashMap()

        // genericParams is added only when it is non-null and its length() is above zero.
        auctionData.genericParams?.takeIf { it.length() > 0 }?.let {
            eventParams["genericParams"] = it
        }
        if (event.isReportableEvent()) {
            // Trials are added as they are, even when the count is zero.
            eventParams["auctionTrials"] = auctionData.auctionTrials
            // TextUtils.isEmpty is true for both null and "", so a missing fallback adds no key.
            if (!TextUtils.isEmpty(auctionData.auctionFallback)) {
                eventParams["auctionFallback"] = auctionData.auctionFallback
            }
        }
        // Unlike trials and fallback, this check applies to every event type.
        if (!TextUtils.isEmpty(auctionData.auctionId)) {
            eventParams["auctionId"] = auctionData.auctionId
        }
        return eventParams
    }

    // Events that also report the auction trials and fallback.
    private fun AuctionEventType.isReportableEvent(): Boolean {
        return when (this) {
            AuctionEventType.LOAD_AD,
            AuctionEventType.LOAD_AD_SUCCESS,
            AuctionEventType.LOAD_AD_FAILED,
            AuctionEventType.LOAD_AD_FAILED_WITH_REASON,
            AuctionEventType.AUCTION_SUCCESS,
            AuctionEventType.AUCTION_FAILED,
            AuctionEventType.AUCTION_FAILED_NO_CANDIDATES,
            AuctionEventType.LOAD_AD_NO_FILL,
            AuctionEventType.AD_OPENED,
            AuctionEventType.AD_CLOSED,
            AuctionEventType.SHOW_AD,
            AuctionEventType.SHOW_AD_FAILED,
            AuctionEventType.AD_CLICKED,
            AuctionEventType.AD_REWARDED,
            AuctionEventType.RELOAD_AD_FAILED_WITH_REASON,
            AuctionEventType.RELOAD_AD_SUCCESS,
            AuctionEventType.AD_LEFT_APPLICATION -> true

            else -> {
                // Any event type not listed above gets only genericParams and auctionId.
                false
            }
        }
    }
}
