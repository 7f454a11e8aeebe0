/*
 * Turns a MediationManager into a function over MediationRequest, so each invocation requests that
 * placement with a null second argument.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest

internal class MediationFetchAdapter(private val manager: MediationManager) :
    (MediationRequest) -> Unit {

    override fun invoke(request: MediationRequest) {
        manager.requestPlacement(request, null)
    }
}
