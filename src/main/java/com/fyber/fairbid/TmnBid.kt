/*
 * Auction bid of the TMN ad type with a price, tracking urls, headers and an optional expiry, and
 * with no currency, creative HTML or bid id. Validation checks the impression url first, then the
 * click url. The first empty one is reported as an error.
 */
package com.fyber.fairbid

internal class TmnBid(
    private val trackingUrls: TrackingUrls,
    private val price: Double,
    private val auctionHeaders: Map<String, String>,
    private val expiry: Long?,
    id: Long
) : AuctionData(id) {
    override fun getAdType(): AdType = AdType.TMN

    override fun getPrice(): Double = price

    override fun getCurrency(): String? = null

    override fun getCreativeHtml(): String? = null

    override fun getExpiry(): Long? = expiry

    override fun getTrackingUrls(): TrackingUrls = trackingUrls

    override fun getAuctionHeaders(): Map<String, String> = auctionHeaders

    override fun validate(): ErrorInfoInterface {
        return trackingUrls.run {
            when {
                impressionUrl.isEmpty() -> ErrorMessageInfo("Missing tracking impression url")
                clickUrl.isEmpty() -> ErrorMessageInfo("Missing tracking click url")
                else -> ValidationSuccess()
            }
        }
    }

    override fun getBidId(): String? = null
}
