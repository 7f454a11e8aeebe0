/*
 * Auction result whose getAuctionData returns exactly the AuctionData passed to its constructor.
 */
package com.fyber.fairbid

class AuctionResult(
    trackingUrls: TrackingUrls,
    startTimestamp: Long,
    finishTimestamp: Long,
    private val auctionData: AuctionData
) : BaseAuctionResult(startTimestamp, finishTimestamp, auctionData) {

    override fun getAuctionData(): AuctionData = auctionData
}
