package com.fyber.fairbid

import com.fyber.fairbid.mediation.request.MediationRequest

/**
 * Holds the information provided of an AdEvent specially an
 * instance of [MediationRequest].
 */
internal class MediationRequestCachedAd(
    val mediationRequest: MediationRequest
) : AdEvent(mediationRequest.adType, mediationRequest.placementId)
