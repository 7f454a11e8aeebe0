/*
 * Re-issues a placement request as an auto request by building a new MediationRequest from the
 * original and passing it to the AutoRequestHandler.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.request.MediationRequest

internal class AutoRequestTask(
    private val autoRequestHandler: AutoRequestHandler,
    private val placementRequest: MediationRequest,
    private val isResultOfFbResOfOfwAggregation: Boolean
) : Runnable {
    override fun run() {
        val autoPlacementRequest = MediationRequest(placementRequest).apply {
            setAutoRequest()
            // The fallback-fill-replacer flag carries over when the original had it or when
            // isResultOfFbResOfOfwAggregation is true.
            if (placementRequest.isFallbackFillReplacer || isResultOfFbResOfOfwAggregation) {
                setFallbackFillReplacer()
            }
        }

        autoRequestHandler.handleRequest(autoPlacementRequest)
    }
}
