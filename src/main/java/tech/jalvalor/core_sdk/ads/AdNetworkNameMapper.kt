package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.SspBid

/**
 * Maps a bid to bid.ssp.name as a function object, for use wherever an (SspBid) -> String is
 * expected.
 */
object AdNetworkNameMapper : (SspBid) -> String {

    override fun invoke(bid: SspBid): String = bid.ssp.name
}
