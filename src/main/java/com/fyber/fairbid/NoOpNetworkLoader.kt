/*
 * Acts as a fallback that does nothing. It never loads anything, ignores listeners and
 * cancellation, reports no eCPM, request or session, and always reports the REQUESTING state.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest

class NoOpNetworkLoader : ExchangeFallback {
    override val ecpm: Double?
        get() = null
    override val state: ExchangeFallbackState
        get() = ExchangeFallbackState.REQUESTING

    override fun load(
        loaderMediationRequest: MediationRequest,
        actionBeforeLoad: ((MediationRequest?) -> Unit?)
    ): NetworkResult? {
        // No network result is produced for any request, and actionBeforeLoad is never invoked.
        return null
    }

    override fun setListener(listener: ExchangeFallback.FallbackListener){}
    override fun cancel(){}
    override val request: MediationRequest?
        get() = null
    override val adSession: MarketplaceAuction?
        get() = null
}
