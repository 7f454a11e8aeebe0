/*
 * Stores the SDK config JSON as a string in a private SharedPreferences file under a single key.
 * Each save replaces the earlier value, and apply() writes it asynchronously.
 */
package com.fyber.fairbid

import android.content.Context
import org.json.JSONObject

internal class SdkConfigCache(context: Context) {

    private val sharedPreferences = context.getSharedPreferences(
            "com.fyber.fairbid.sdk", Context.MODE_PRIVATE
    )

    fun saveConfig(response: JSONObject) = sharedPreferences.edit()
            .putString(
                    KEY_CACHE_CONFIG,
                    response.toString()
            ).apply()

    companion object {
        private const val KEY_CACHE_CONFIG = "config.cache"
    }
}
