/*
 * Close-type ad action that reports only the placement ID it was built with.
 */
package com.fyber.fairbid

internal class CloseEvent internal constructor(
    private val placementId: String
) : AdAction<Void?>(
    EventType.CLOSE
) {
    override fun getPlacementId() = placementId
}
