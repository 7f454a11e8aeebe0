/*
 * Applies a /mediate response to the running SDK. It updates the context, then parses the
 * placements, exchange data, active-user URL and ad transparency settings. These go to the
 * mediation config and the placements handler. The transparency settings are also pushed to every
 * adapter in the pool and to a global holder. A failure is only logged.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration
import com.fyber.fairbid.sdk.placements.Placement
import org.json.JSONException
import org.json.JSONObject

internal class MediateRefreshHandler(
    private val host: SdkInitializer,
    private val forceRefresh: Boolean
) : MediateCallback {
    override fun onSuccess(response: JSONObject) {
        // An empty JSON object leaves all current configuration untouched, and nothing below runs.
        if (response.length() <= 0) {
            Logger.debug("MediateEndpointHandler - Empty /mediate response from the backend, not refreshing the configurations")
            return
        }

        host.contextHelper.updateFromResponse(response)
        // Placements are parsed against the SDK and network configurations as they stand before
        // refreshConfig runs below.
        val sdkConfiguration = host.mediationConfig.sdkConfiguration
        val networksConfiguration = host.mediationConfig.networksConfiguration
        val placements = Placement.parsePlacements(
            response.optJSONArray("placements"),
            sdkConfiguration,
            networksConfiguration
        )
        val exchangeData =
            Utils.createMapFromJsonObject(response.optJSONObject("exchange_data"))
        val reportActiveUserUrl =
            response.optString("report_active_user_url", "").ifBlank { null }
        val adTransparencyJson = response.optJSONObject("ad_transparency_configuration")
        // Falls back to the default configuration when the JSON cannot be parsed
        val adTransparencyConfiguration = try {
            AdTransparencyConfiguration(adTransparencyJson)
        } catch (e: JSONException) {
            AdTransparencyConfiguration.DEFAULT
        }

        val refreshedConfig = RefreshedConfig(
            exchangeData,
            reportActiveUserUrl,
            placements,
            adTransparencyConfiguration
        )
        host.mediationConfig.refreshConfig(refreshedConfig)
        // The forceRefresh flag given at construction is passed through unchanged to the
        // placements handler.
        host.placementsHandler.setPlacements(placements, forceRefresh)

        val adapterPool = host.adapterPool
        // The loop runs under the pool's monitor, so other code that also locks the pool cannot
        // change its adapter map while each adapter takes the new settings.
        synchronized(adapterPool) {
            for (adapter in adapterPool.adapters.values) {
                adapter.adTransparencyConfiguration = adTransparencyConfiguration
            }
        }

        AdTransparencyHolder.adTransparencyConfiguration = refreshedConfig.adTransparencyConfiguration
    }

    override fun onFailure(response: JSONObject) {
        Logger.error("mediate refresh failed.")
    }
}
