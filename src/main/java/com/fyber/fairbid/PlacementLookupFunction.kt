package com.fyber.fairbid

import com.fyber.fairbid.sdk.placements.PlacementsHandler

/**
 * Placements look-up function
 */
internal class PlacementLookupFunction(
    private val placementsHandler: PlacementsHandler
) : (Int) -> Any? {

    /**
     * Lets the handler be passed where an (Int) -> Any? function is expected.
     */
    override fun invoke(placementId: Int): Any? {
        return placementsHandler.getPlacementForId(placementId)
    }
}
