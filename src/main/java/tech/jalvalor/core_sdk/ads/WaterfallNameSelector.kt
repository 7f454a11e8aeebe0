/*
 * Returns the bid's SSP name, behaving the same as NetworkNameSelector.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.SspBid

internal object WaterfallNameSelector : (SspBid) -> String {
    override fun invoke(bid: SspBid) = bid.ssp.name
}
