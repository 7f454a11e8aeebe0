/*
 * Sends a GET to a tracking URL and returns the response body, or an empty string when it fails.
 * Up to five attempts are made, each on a fresh connection, with a doubling delay between them.
 */
package tech.jalvalor.cracklertbsdk.network

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object TrackingClient {

    suspend fun sendTrackingRequest(trackingUrl: String?): String {
        // Null or empty input returns "" without touching the network.
        if (trackingUrl.isNullOrEmpty()) {
            return ""
        }
        // The URL is parsed outside the try, so a malformed URL throws to the caller instead of
        // returning "".
        val url = URL(trackingUrl)
        return withContext(Dispatchers.IO) {
            try {
                var connection = url.openConnection() as HttpURLConnection
                connection.addRequestProperty("Connection", "close")

                // There are five attempts. The delays after them are 1, 2, 4, 8 and 16 seconds, so
                // all attempts failing waits 31 seconds in total.
                for (attempt in 0..4) {
                    try {
                        // The first attempt uses the connection opened above. Later attempts open
                        // a new one because the previous one was disconnected.
                        if (attempt > 0) {
                            connection = url.openConnection() as HttpURLConnection
                            connection.addRequestProperty("Connection", "close")
                        }
                        connection.requestMethod = "GET"
                        // Only status 200 counts as success. Other codes and any exception fall
                        // through to the retry delay.
                        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                            val stringBuilder = StringBuilder()
                            val bufferedReader = BufferedReader(InputStreamReader(connection.inputStream))
                            bufferedReader.forEachLine { stringBuilder.append(it) }
                            bufferedReader.close()

                            connection.disconnect()
                            return@withContext stringBuilder.toString()
                        }
                    } catch (_: Throwable) {}
                    connection.disconnect()

                    // The delay is 1000·2^attempt milliseconds; for example, attempt 3 waits 8000
                    // ms.
                    delay(1000 * 2.0.pow(attempt).toLong())
                }

                connection.disconnect()
                ""
            } catch (_: Throwable) {
                ""
            }
        }
    }
}
