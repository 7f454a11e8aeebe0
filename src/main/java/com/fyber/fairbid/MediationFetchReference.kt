package com.fyber.fairbid

import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest

/** Function wrapper around [MediationManager]'s fetch that discards its result. */
class MediationFetchReference(private val receiver: MediationManager) : (MediationRequest) -> Unit {
    /**
     * Runs a fetch for the request, passing null as the second argument and returning nothing.
     */
    override fun invoke(mediationRequest: MediationRequest) {
        receiver.fetch(mediationRequest, null)
    }
}
