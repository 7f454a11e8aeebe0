/*
 * Fills a value map from each top-level JSON entry as a JsonValue, using the given defaults as
 * fallback; a null response leaves only the defaults.
 */
package com.fyber.fairbid

import org.json.JSONObject

class JsonValueMap(
    responseJson: JSONObject?,
    returnDefaultSettings: ReturnDefaultSettings
) : ChainedValueMap() {
    init {
        setDefaultValueProvider(returnDefaultSettings)
        responseJson?.let {
            it.keys()?.forEach {
                val valueObject = responseJson.getJSONObject(it)
                put(it, JsonValue(valueObject))
            }
        }
    }
}
