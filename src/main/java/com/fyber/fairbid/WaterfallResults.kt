/*
 * Holds a waterfall's network results and mediation requests together.
 */
package com.fyber.fairbid

class WaterfallResults(
    val networkResults: List<NetworkResult>,
    val waterfallMediationRequests: List<WaterfallMediationRequest>
)
