/*
 * Maps an SspBid to the name of its ssp, as a reusable function object.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.SspBid

internal object AdapterNameExtractor : (SspBid) -> String {
    override fun invoke(sspBid: SspBid): String = sspBid.ssp.name
}
