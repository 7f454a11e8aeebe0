/*
 * Uploads per-day ad statistics from AdStatsRecorder.stats to the server at most once per
 * configured interval, then marks the uploaded days so later runs skip them. run() builds two flat
 * record lists from the same selection of day entries: one row per item, and one row per item's ad
 * entries. It posts both lists in one bundle and only advances the last-run time after a non-null
 * response. On success it saves the updated state through the repository.
 */
package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.network.ServerUrl

import android.content.Context
import org.json.JSONObject
import tech.jalvalor.core_sdk.network.ApiClient
import tech.jalvalor.core_sdk.network.DataState

/**
 * Uses context for the package name and advertising ID, and repository to save AdStatsRecorder
 * state after a successful upload.
 */
internal class AdUnitSyncJob(
    private val context: Context,
    private val repository: AppDataRepository,
) {
    // Uploads stored ad unit stats of earlier days that were not sent yet, then marks them as sent.
    suspend fun run() {
        // Any Throwable, from network, serialization or data access, ends the run silently, so the
        // last-run time and the enabled flags stay as they were.
        try {
            val now = System.currentTimeMillis()
            val lastRun = AdStatsRecorder.stats.a
            val interval = Utils.config.e
            // Throttle: with lastRun 1000 and interval 3600000, now 3601001 passes because the
            // difference 3600001 is greater than the interval; a difference exactly equal to the
            // interval does not.
            if (now - lastRun > interval) {
                // Entries labelled with today's date are still collecting data, so both filters
                // and the marking step below exclude them.
                val today = Utils.getTodayDate()
                // When config flag m is false, every record carries an empty device ID instead of
                // the advertising ID.
                val deviceId = if (!Utils.config.m) "" else context.getAdId()
                // Picks day entries whose enabled flag is still false and that are not today, and
                // emits one AdUnitRecord per item, stamped with the item's own timestamp.
                val unitRecords = AdStatsRecorder.stats.b.filter { key -> !key.enabled && key.label != today }.flatMap { key ->
                    key.items.map { sdkData ->
                        AdUnitRecord(context = context.packageName.toString(),
                            sdkversion = "1.1.6",
                            status = Utils.config.r,
                            sspId = AdStatsRecorder.stats.d,
                            appKey = SdkCore.appKey,
                            deviceID = deviceId,
                            key = key.label,
                            timestamp = sdkData.a,
                            h1a = sdkData.b.a.toString(),
                            h1b = sdkData.b.b.toString(),
                            h1c = sdkData.b.c.toString(),
                            h1d = sdkData.b.d.toString(),
                            h2a = sdkData.c.a.toString(),
                            h2b = sdkData.c.b.toString(),
                            h2c = sdkData.c.c.toString(),
                            h3a = sdkData.d.a.toString(),
                            h3b = sdkData.d.b.toString(),
                            h3c = sdkData.d.c.toString(),
                            h4a = sdkData.e.toString(),
                            h4b = sdkData.f.toString())
                    }
                }
                // Same day filter as above, but one level deeper: each element of an item's g list
                // becomes its own AdUnitRecordFull, so one item can yield zero or many rows.
                val sspRecords = AdStatsRecorder.stats.b.filter { key -> !key.enabled && key.label != today }.flatMap { key ->
                    key.items.flatMap { stats ->
                        stats.g.map { adData ->
                            AdUnitRecordFull(context = context.packageName.toString(),
                                sdkversion = "1.1.6",
                                status = Utils.config.r,
                                sspId = AdStatsRecorder.stats.d,
                                appKey = SdkCore.appKey,
                                deviceID = deviceId,
                                key = key.label,
                                timestamp = stats.a,
                                adType = adData.a,
                                h1a = adData.b.a.toString(),
                                h1b = adData.b.b.toString(),
                                h1c = adData.b.c.toString(),
                                h1d = adData.b.d.toString(),
                                h2a = adData.c.a.toString(),
                                h2b = adData.c.b.toString(),
                                h2c = adData.c.c.toString(),
                                h2d = adData.c.d.toString(),
                                h3a = adData.d.a.toString(),
                                h3b = adData.d.b.toString(),
                                h3c = adData.d.c.toString(),
                                h4a = adData.e.a.toString(),
                                h4b = adData.e.b.toString(),
                                h4c = adData.e.c.toString(),
                                h5a = adData.f.toString(),
                                h5b = adData.g.toString())
                        }
                    }
                }
                // With nothing to send, it returns before touching the last-run time, so the next
                // call passes the interval check again.
                if (unitRecords.isEmpty() && sspRecords.isEmpty()) {
                    return
                }
                val body = ResponseBundle(unitRecords, sspRecords)
                val headers = mapOf(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json",
                    "Connection" to "close",
                    "requestId" to "sdk_request"
                )

                // The bundle is encoded with the repository's shared Json instance, then re-parsed
                // into a JSONObject for ApiClient.
                val response = ApiClient.request(
                    url = ServerUrl.of("/user-module/v2/saveSDKAdUnitData"),
                    method = "POST",
                    headers = headers,
                    body = JSONObject(AppDataRepository.json.encodeToString(ResponseBundle.serializer(), body))
                )
                // A null data field counts as failure: the entries stay unmarked, so they are sent
                // again on a later run.
                response.data ?: return
                // The last-run time is only set after success.
                AdStatsRecorder.stats.a = System.currentTimeMillis()
                // Marks every entry not dated today, so the filters above skip them from now on.
                AdStatsRecorder.stats.b.filter { key ->
                    key.label != today
                }.forEach {
                    it.enabled = true
                }
                // Saves the new last-run time and flags; without this they would be lost when the
                // process ends.
                repository.updateValues()
            }
        } catch (_: Throwable) {
        }
    }
}
