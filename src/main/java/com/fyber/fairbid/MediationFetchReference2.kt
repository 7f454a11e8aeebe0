/*
 * Hands each MediationRequest to MediationManager.requestPlacement with a null second argument, so
 * the manager can be passed wherever a (MediationRequest) -> Unit is expected.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest

internal class MediationFetchReference2(
    private val mediationManager: MediationManager
) : (MediationRequest) -> Unit {
    override fun invoke(mediationRequest: MediationRequest) {
        mediationManager.requestPlacement(
            mediationRequest,
            null
        )
    }
}
