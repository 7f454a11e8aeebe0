/*
 * An action of SHOW type bound to its given placement id.
 */
package com.fyber.fairbid

class ShowAdAction(private val placementId: String) : AdAction(EventType.SHOW) {
    override fun getPlacementId(): String {
        return placementId
    }
}
