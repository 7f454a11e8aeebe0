/*
 * Stores the metadata and screenshots JSON objects in the inherited map, then wraps each in its
 * config type. defaultConfig is built with no JSON.
 */
package com.fyber.fairbid.sdk.configs.adtransparency

import com.fyber.fairbid.ChainedValueMap
import com.fyber.fairbid.ScreenshotsConfig
import org.json.JSONObject

class AdTransparencyConfiguration(json: JSONObject?): ChainedValueMap() {

    init {
        json?.let {
            put("metadata", it.optJSONObject("metadata"))
            put("screenshots", it.optJSONObject("screenshots"))
        }

    }

    /**
     * Runs after init, so the values put there are already in the map.
     */
    val metadata: MetadataConfig = MetadataConfig(get("metadata") as JSONObject?)
    val screenshots: ScreenshotsConfig = ScreenshotsConfig(get("screenshots") as JSONObject?)

    companion object {

        val defaultConfig = AdTransparencyConfiguration(null)

    }

}
