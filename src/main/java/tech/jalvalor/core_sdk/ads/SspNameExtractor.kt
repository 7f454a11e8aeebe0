/*
 * Stateless mapper that returns the name of a bid's SSP.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.SspBid

internal object SspNameExtractor : (SspBid) -> String {
    override fun invoke(bid: SspBid) = bid.ssp.name
}
