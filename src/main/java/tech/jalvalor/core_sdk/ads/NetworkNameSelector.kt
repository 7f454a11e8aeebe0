/*
 * Maps a bid to its SSP's name as a reusable singleton function.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.SspBid

internal object NetworkNameSelector : (SspBid) -> String {
    override fun invoke(bid: SspBid): String {
        return bid.ssp.name
    }
}
