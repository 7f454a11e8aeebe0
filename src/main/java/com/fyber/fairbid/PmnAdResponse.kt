/*
 * Wraps a programmatic ad response as AuctionData of type PMN. The fixed overrides and the pmn_id
 * read from pmnEntry feed validate, which names the first missing part of the response.
 */
package com.fyber.fairbid

import org.json.JSONObject

/**
 * A minimal [AuctionData] for validating the response json from a programmatic endpoint.
 * Bid id, load url and ad unit id are not available for it.
 */
class PmnAdResponse(
    trackingUrls: TrackingUrls,
    val pmnEntry: JSONObject,
    price: Double,
    val hasAd: Boolean,
    val auction: JSONObject?,
    private val markup: String,
    auctionHeaders: Map<*, *>,
    expiration: Long?,
    ttl: Long
) : AuctionData(ttl) {

    override val adType: AdType = AdType.PMN
    override val bidId: String? = null
    override val loadUrl: String? = null
    override val adUnitId: String? = null
    override val auctionHeaders: Map<*, *> = auctionHeaders
    override val price: Double = price
    override val expiration: Long? = expiration
    override val trackingUrls: TrackingUrls = trackingUrls

    /**
     * optString gives "" when pmn_id is absent, so an absent id and an empty id both fail
     * validation.
     */
    private val pmnId: String = pmnEntry.optString("pmn_id", "")
    private val hasPmnId: Boolean = pmnId.isNotEmpty()

    /**
     * Checks run in order and the first failure wins: the ad flag, markup, auction, a non-empty
     * pmn object and pmn_id. Only a response that passes all five gets ValidationSuccess.
     */
    override fun validate(): ErrorInfoInterface = when {
        !hasAd ->

            ErrorMessageInfo("Missing 'ad' key from the response")

        markup.isNullOrEmpty() ->

            ErrorMessageInfo("Missing 'markup' key from the response")

        auction == null ->

            ErrorMessageInfo("Missing 'auction' key from the response")

        // A pmn object with no keys counts as missing.
        pmnEntry.length() == 0 ->

            ErrorMessageInfo("Missing 'pmn' key from the response")

        !hasPmnId ->

            ErrorMessageInfo("Missing 'pmn_id' key from the response")

        else ->

            ValidationSuccess()
    }
}
