/*
 * Sends the error logs collected in ErrorReporter.errorLogSet to the ad-fail logging endpoint as a
 * JSON array. The set is emptied once the response carries data. Any failure is swallowed, and the
 * set is left as it was.
 */
package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.network.ServerUrl

import kotlinx.serialization.builtins.ListSerializer
import org.json.JSONArray
import tech.jalvalor.core_sdk.network.ApiClient

object ErrorLogUploader {
    suspend fun uploadErrorLogs() {
        try {
            val errorLogs = ErrorReporter.errorLogSet.toList()

            val headers = mapOf(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "Connection" to "close",
                "requestId" to "sdk_request"
            )

            val json = AppDataRepository.json

            val errorLogSerializer = ListSerializer(AdErrorLog.serializer())
            val jsonString = json.encodeToString(errorLogSerializer, errorLogs)
            // The list is encoded with the shared AppDataRepository.json settings, then parsed
            // again into the JSONArray that becomes the request body.
            val jsonArray = JSONArray(jsonString)

            val response = ApiClient.request(
                url = ServerUrl.of("/logger/v1/saveAdFailLog"),
                method = "POST",
                headers = headers,
                body = jsonArray
            )

            if (response.data != null) {
                val errorLogSet = ErrorReporter.errorLogSet
                synchronized(errorLogSet) {
                    errorLogSet.clear()
                }
            }
        } catch (_: Throwable) { }
    }
}
