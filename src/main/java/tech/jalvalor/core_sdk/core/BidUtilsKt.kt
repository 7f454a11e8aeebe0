/*
 * A bid is valid only with a non-empty SSP name and a future expiry. Resetting clears only the
 * named SSP's bid, and caching keeps only cached bids from other SSPs.
 */
package tech.jalvalor.core_sdk.core

internal fun AdMetadata.isValid(): Boolean =
    sspName.isNotEmpty() && expiry > System.currentTimeMillis()

internal fun AdMetadata.resetBidForSsp(sspName: String) = if (this.sspName == sspName) {
    AdMetadata()
} else this

internal fun AdMetadata.cacheBid(sspName: String) {
    if (this.sspName != sspName && cached) {
        synchronized(InAppBiddingManager.cacheBidSet) {
            InAppBiddingManager.cacheBidSet.add(this)
        }
    }
}
