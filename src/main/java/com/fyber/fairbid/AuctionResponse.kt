/*
 * Holds a parsed DTX auction reply and checks that it is usable. buildResult names the first
 * missing part, or returns ValidationSuccess when an ad, non-empty markup and auction JSON are all
 * present.
 */
package com.fyber.fairbid

import org.json.JSONObject

class AuctionResponse(
        override val trackingUrls: TrackingUrls,
        override val adId: String?,
        override val nurl: String?,
        override val displayUrl: String?,
        val creativeId: String?,
        override val price: Double,
        val hasAd: Boolean,
        val auctionJson: JSONObject?,
        val markup: String,
        override val auctionHeaders: Map<String, Any>,
        override val expiry: Long?,
        timeoutMs: Long
) : AuctionData(timeoutMs) {

    override fun getAdType(): AdType {
        return AdType.DTX
    }

    /**
     * Checks run in the order ad, markup, auction. For example, hasAd true with empty markup
     * reports the markup error even if auctionJson is null.
     */
    override fun buildResult(): ErrorInfoInterface {
        return if (!hasAd) {
            ErrorMessageInfo("Missing 'ad' key from the response")
        } else if (markup.isNotEmpty()) {
            auctionJson?.let {
                ValidationSuccess()
            } ?: run {
                ErrorMessageInfo("Missing 'auction' key from the response")
            }
        } else {
            ErrorMessageInfo("Missing 'markup' key from the response")
        }
    }
}
