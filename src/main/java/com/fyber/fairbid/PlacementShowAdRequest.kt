/*
 * An ad event built from a placement show, taking its ad type and placement id from the mediation
 * request inside the show's request result. Each access casts that result to PlacementAdContext,
 * so construction throws if the result is of any other type.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.request.MediationRequest

internal class PlacementShowAdRequest(
    val placementShow: PlacementShow,
    val adDisplay: ForwardingAdDisplay
) : AdEvent(
    (placementShow.placementRequestResult as PlacementAdContext).mediationRequest.adType,
    (placementShow.placementRequestResult as PlacementAdContext).mediationRequest.placementId
) {
    fun getMediationRequest(): MediationRequest =
        (placementShow.placementRequestResult as PlacementAdContext).mediationRequest
}
