/*
 * Sends bid requests and error logs to the ad server through ApiClient. Both are POSTs with gzip
 * headers and are encrypted with one shared AES key. Each request is serialized with the coercing
 * Json instance, then parsed again into an org.json object or array, which is the form the body
 * parameter receives. Only the bid call passes a decryptor to ApiClient. The class is abstract and
 * has all its members in the companion, so callers use it statically.
 */
package tech.jalvalor.cracklertbsdk.core.data.network.service

import tech.jalvalor.cracklertbsdk.network.DataState

import tech.jalvalor.core_sdk.network.ServerUrl

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject
import tech.jalvalor.cracklertbsdk.AdFormats
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.BidRequest
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.ErrorLog
import tech.jalvalor.cracklertbsdk.core.domain.encryptor.AesGzipDecryptor
import tech.jalvalor.cracklertbsdk.core.domain.encryptor.AesGzipEncryptor
import tech.jalvalor.cracklertbsdk.network.ApiClient

internal abstract class RtbApiService() {
    internal companion object {
        private val bidJson = Json(builderAction = LenientJsonWithDefaultsConfig)

        /**
         * Shared with other SDK code; it uses the lenient settings without default coercion.
         */
        internal val lenientJson = Json(builderAction = LenientJsonConfig)

        private val keyBytes = ("REPLACE_WITH_KEY").toByteArray(Charsets.UTF_8)

        suspend fun sendBid(
            adFormat: Int, request: BidRequest
        ): DataState<String> {
            // Ad-Format-Type carries the format name that AdFormats gives for the numeric
            // adFormat.
            val headers =
                mapOf(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json",
                    "Accept-Encoding" to "gzip",
                    "Content-Encoding" to "gzip",
                    "Connection" to "close",
                    "Ad-Format-Type" to AdFormats.formatType(adFormat)
                )
            // Defaults coerced from null here reach the server as ordinary values.
            val json = bidJson.encodeToString(BidRequest.serializer(), request)
            val body = JSONObject(json)
            return ApiClient.request(
                url = ServerUrl.of("/getBid/v3"),
                method = "POST",
                headers = headers,
                body = body,
                encryptor = AesGzipEncryptor(keyBytes),
                decryptor = AesGzipDecryptor(keyBytes)
            )
        }

        @Suppress("KotlinConstantConditions")
        suspend fun sendErrorLogs(logRequests: List<ErrorLog>): DataState<String> {
            val headers =
                mapOf(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json",
                    "Accept-Encoding" to "gzip",
                    "Content-Encoding" to "gzip",
                    "Connection" to "close"
                )

            // This also uses bidJson, so logs get the same default handling as bids. An empty list
            // becomes an empty JSON array.
            val json = bidJson.encodeToString(ListSerializer(ErrorLog.serializer()), logRequests)
            val body = JSONArray(json)

            return ApiClient.request(
                url = ServerUrl.of("/logger/v2"),
                method = "POST",
                headers = headers,
                body = body,
                encryptor = AesGzipEncryptor(keyBytes)
            )
        }
    }
}
