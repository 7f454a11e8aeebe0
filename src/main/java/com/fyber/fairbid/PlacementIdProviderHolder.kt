/*
 * Carries a FetchCacheKeyPlacementIdProvider in one read-only property.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider

class PlacementIdProviderHolder(
    val placementIdProvider: FetchCacheKeyPlacementIdProvider,
)
