/*
 * Adds each item with a non-empty payload to the shared bid cache as flagged AdMetadata.
 */
package tech.jalvalor.core_sdk.core

internal fun ItemList.cacheValidBids() {
    InAppBiddingManager.cacheBidSet.addAll(
        items.filter {
            it.payload.isNotEmpty()
        }.map {
            AdMetadata(it.ratio, it.timestamp, it.title, it.type, it.url, true, it.payload)
        })
}
