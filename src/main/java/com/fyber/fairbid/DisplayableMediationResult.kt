/*
 * Ad event that pairs a display result with its request, placement and optional callback. The base
 * event's ad type and placement id come from the request.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement

internal class DisplayableMediationResult(
    val request: MediationRequest,
    val displayResult: DisplayResult,
    val placement: Placement,
    val callback: PlacementRequestResult?
) : AdEvent(
    request.adType,
    request.placementId,
)
