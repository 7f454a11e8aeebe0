package tech.jalvalor.core_sdk.core

import android.content.Context

/**
 * Applies the values fetched by Remote Config: the SDK config and the in-house config, each in the form the
 * repository reads from the server.
 */
internal object CrackleRemoteConfigManager {
    suspend fun applyRemoteConfig(context: Context, sdkData: String, inHouseConfig: String) {
        val repository = AppDataRepository(context)
        repository.fetchAndSaveApiConfig(sdkData)
        repository.saveInHouseApiData(inHouseConfig)
    }
}
