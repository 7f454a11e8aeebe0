/*
 * Read-only record of one placement request: its placement, ad unit, mediation request and timing,
 * plus optional auction, fetch and fallback results. It also has helpers for expiry, auction data
 * and fetch success.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult

class PlacementAdContext(
    val placement: Placement,
    val adUnit: AdUnit,
    val mediationRequest: MediationRequest,
    val startTime: Long,
    val expiryOffset: Long,
    val auditResult: WaterfallAuditResult? = null,
    val bidResult: AuctionResult3? = null,
    val fetchResult: ExchangeFallback? = null,
    val networkResult: NetworkResult? = null,
    val adState: FallbackInfo? = null,
    val fallbackState: FallbackInfo? = null
) : PlacementRequestResult {

    /**
     * Computed once, on first use. For example, expiryOffset 5000 with a ttl of 30 seconds gives
     * 5000 + 30000 = 35000.
     */
    val expiryTime by lazy { expiryOffset + adUnit.ttlSeconds() * 1000 }

    val adUnitType: Int
        get() = adUnit.adUnitType

    /**
     * adState decides which result supplies the auction data. If that source yields null,
     * DefaultAuctionData(expiryOffset) is used instead.
     */
    fun resolveAdResult(): AuctionData =
        when (adState) {
            is DtxExchangeFallback ->
                fetchResult?.marketplaceAuction()?.auctionData
            is BidAuctionFallback, is ExchangeAuctionFallback ->
                bidResult?.auctionData()
            is WaterfallFallbackReason, is ExchangeFallbackWaterfall, null ->
                null
        }
            ?: DefaultAuctionData(expiryOffset)

    /**
     * True only when networkResult exists and its fetchResult succeeded.
     */
    fun hasSuccessfulFetch(): Boolean =
        networkResult?.takeIf { it.fetchResult.isSuccess } != null
}
