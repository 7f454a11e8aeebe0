package tech.jalvalor.core_sdk.core

import java.util.Collections

/** In-app bids kept for a later load (AdMetadata.cacheBid). */
internal object InAppBiddingManager {
    val cacheBidSet: MutableSet<AdMetadata> = Collections.synchronizedSet(mutableSetOf<AdMetadata>())
}
