/*
 * Auction result that keeps the marketplace response and returns the AuctionData it was given from
 * getAuctionData.
 */
package com.fyber.fairbid

internal class MarketplaceAuction(
    val marketplaceResponse: MarketplaceAuctionResponse,
    startTimeStamp: Long,
    timeoutInMillis: Long,
    private val auctionData: AuctionData
) : AuctionResult3(startTimeStamp, timeoutInMillis, auctionData) {

    override fun getAuctionData(): AuctionData = auctionData
}
