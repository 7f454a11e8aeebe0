/*
 * A SHOW_ERROR action serialised as JSON with PlacementId and the error text; org.json leaves out
 * the key when the id is null.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.offerwall.OfferWallError
import org.json.JSONObject

class OfferWallErrorEvent(private val placementId: String?, private val error: OfferWallError) :
    AdAction(EventType.SHOW_ERROR) {
    override fun toJson() =
        JSONObject().put(
            "PlacementId",
            placementId
        ).put("Error", error.toString()).toString()
}
