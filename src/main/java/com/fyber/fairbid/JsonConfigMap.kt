/*
 * Builds child ConfigNodes, keyed by each key of the given JSON object, with lookups falling back
 * to the parent's defaults. A null object leaves the map empty.
 */
package com.fyber.fairbid

import org.json.JSONException
import org.json.JSONObject

internal class JsonConfigMap(nodeSettings: JSONObject?, private val parent: ConfigNode) : ChainedValueMap<ConfigNode>() {

    init {
        defaultValueProvider = ReturnDefaultSettings(parent)
        nodeSettings?.keys()?.forEach { id ->
            put(id, nodeSettings.getJSONObject(id).makeConfigNode(parent))
        }
    }

    private fun JSONObject.makeConfigNode(parent: ConfigNode): ConfigNode {
        return try {
            ConfigNode(this, parent)
        } catch (e: JSONException) {
            // A child that throws JSONException becomes an empty node with no parent, so the map
            // is still built.
            ConfigNode(null, null)
        }
    }

}
