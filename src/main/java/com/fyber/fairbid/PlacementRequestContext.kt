/*
 * Bundles a placement, its ad unit and network model with an optional network adapter and an
 * optional session id and token.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.sdk.placements.Placement

class PlacementRequestContext(
    val placement: Placement,
    val adUnit: AdUnit,
    val networkModel: NetworkModel,
    val networkAdapter: NetworkAdapter?,
    val sessionId: String?,
    val sessionToken: String?
)
