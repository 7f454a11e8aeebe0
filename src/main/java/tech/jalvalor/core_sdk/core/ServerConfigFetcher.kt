/*
 * Posts the package name, current key and nonzero in-house ad counts to the server config
 * endpoint, then applies the reply. When data comes back, the sent counts are subtracted, stored
 * values are refreshed and a non-empty payload is saved. Errors are logged and not rethrown.
 */
package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.network.ServerUrl

import android.content.Context
import org.json.JSONObject
import tech.jalvalor.core_sdk.network.ApiClient

class ServerConfigFetcher(
    private val forceRefresh: Boolean,
    private val ignoreInterval: Boolean,
    private val context: Context
) {
    suspend fun fetch() {
        try {
            val fetchData =
                Utils.fetchState.forceFetchTime <= System.currentTimeMillis() && forceRefresh
            // The fetch runs when nextFetchTime has passed, when ignoreInterval is set, or when
            // fetchData is true; with a future nextFetchTime and both flags false, it returns
            // here.
            val shouldFetch =
                !(Utils.fetchState.nextFetchTime > System.currentTimeMillis() && !ignoreInterval) || fetchData
            if (!shouldFetch) return
            val adCountList =
                StatsStore.inHouseStats.entries.filter { it.primaryCount != 0 || it.secondaryCount != 0 }.map {
                    CountSnapshot(it.id, it.primaryCount, it.secondaryCount)
                }
            val data = ConfigRequest(
                packageName = context.packageName,
                key = Utils.currentKey,
                sdkVersion = "1.1.6",
                adCountList = adCountList
            )
            // fetchData goes into the path as "true" or "false".
            val url = ServerUrl.of("/user-module/getServerConfig/$fetchData")
            val dataState = ApiClient.request(
                url = url,
                method = "POST",
                headers = hashMapOf(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json",
                    "Connection" to "close",
                    "requestId" to "sdk_request"
                ),
                body = JSONObject(
                    AppDataRepository.json.encodeToString(
                        ConfigRequest.serializer(),
                        data
                    )
                )
            )
            val dataStateData = dataState.data
            if (dataStateData != null) {
                // Build a map of the snapshot values for efficient lookups
                val snapshotMap = adCountList.associateBy { it.id }

                // Subtracting only the sent snapshot keeps counts added during the request for the
                // next fetch.
                StatsStore.inHouseStats.entries.forEach { inHouseStat ->
                    snapshotMap[inHouseStat.id]?.let { snapshot ->
                        inHouseStat.primaryCount -= snapshot.primaryCount
                        inHouseStat.secondaryCount -= snapshot.secondaryCount
                    }
                }
                val appDataRepository = AppDataRepository(context)
                appDataRepository.updateValues()
                // An empty string or "[]" leaves the saved payload as it was, although
                // updateValues has already run.
                if (dataStateData == "[]" || dataStateData == "") return
                appDataRepository.saveInHouseApiData(dataStateData)
            }
        } catch (e: Throwable) {
            // Throwable is caught, so every failure, including coroutine cancellation, is logged
            // here and never reaches the launching scope.
            ErrorLogger.logErrorWithDefaults(
                e.stackTraceToString(),
                "IN_HOUSE_API_EXCEPTION"
            )
        }
    }
}
