/*
 * Extracts the name of the ssp attached to an SspBid.
 */
package tech.jalvalor.core_sdk.ads

internal object SspNameLambda : (tech.jalvalor.core_sdk.core.SspBid) -> String {
    override fun invoke(bid: tech.jalvalor.core_sdk.core.SspBid): String = bid.ssp.name
}
