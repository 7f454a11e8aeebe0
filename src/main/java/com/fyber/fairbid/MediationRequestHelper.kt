/*
 * Copies per-request settings from the mediation config and the targeted placement onto this
 * MediationRequest, returning the same request so calls can chain.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.IPlacementsHandler

internal object MediationRequestHelper {

    @JvmStatic
    fun MediationRequest.applyConfig(
        config: MediationConfig,
        placementsHandler: IPlacementsHandler
    ): MediationRequest {
        val placement = placementsHandler.getPlacementForId(placementId)
        if (placement.adType == Constants.AdType.BANNER) {
            bannerRefreshInterval = placement.defaultAdUnit.refreshInterval
            // Banners always take the ad unit's refresh interval; the no-fill refresh limit
            // (default 3) and session id are read only once the config is loaded.
            if (config.isLoaded) {
                bannerRefreshLimit = (config.sdkConfiguration
                    .settings()
                    .get("refresh_no_fill_limit", 3) as Number).toInt()
            }
        }
        if (config.isLoaded) {
            mediationSessionId = config.exchangeData["mediation_session_id"] as String?
        }
        return this
    }
}
