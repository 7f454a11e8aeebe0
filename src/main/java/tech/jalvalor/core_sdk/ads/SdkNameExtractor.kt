/*
 * Maps an SspBid to the name of its SSP, for use wherever a function value is expected.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.SspBid

object SdkNameExtractor : (SspBid) -> String {
    override fun invoke(bid: SspBid): String = bid.ssp.name
}
