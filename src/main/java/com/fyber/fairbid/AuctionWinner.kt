package com.fyber.fairbid

import com.fyber.fairbid.mediation.NetworkResult

/**
 * Pairs the winning [NetworkResult] with the source it came from.
 */
internal class AuctionWinner(
        val winner: NetworkResult,
        val resultSource: FallbackInfo
)
