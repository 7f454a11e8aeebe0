/*
 * Maps an SspBid to its ssp name, giving the same result as AdapterNameExtractor.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.SspBid

internal object NetworkNameExtractor : (SspBid) -> String {
    override fun invoke(sspBid: SspBid): String = sspBid.ssp.name
}
