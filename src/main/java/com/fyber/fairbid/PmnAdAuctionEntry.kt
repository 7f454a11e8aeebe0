/*
 * An auction result entry for a PMN ad that pairs the ad with its network model. The timing values
 * go to AuctionResult3, and getAuctionData returns the auction data given here.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.sdk.ads.PMNAd

class PmnAdAuctionEntry(
    val pmnAd: PMNAd,
    val networkModel: NetworkModel,
    auctionAgentTimeoutInMillis: Long,
    adLoadElapsedRealtime: Long,
    private val auctionData: AuctionData
) : AuctionResult3(auctionAgentTimeoutInMillis, adLoadElapsedRealtime, auctionData) {
    override fun getAuctionData(): BaseAuctionData = auctionData
}
