/*
 * Pings one URL with GET requests until it gets a 200 response or the shared attempt counter
 * reaches maxAttempts, waiting longer between each try. The counter is a Ref.IntRef held by the
 * caller, so attempts made here persist after the call, and a counter already at maxAttempts means
 * no request is sent. The last opened connection is kept so every exit path can disconnect it.
 */
package tech.jalvalor.cracklertbsdk.trackers

import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref
import kotlin.math.pow
import kotlinx.coroutines.delay

internal class UrlPinger(
    private val urlString: String,
    private val attempts: Ref.IntRef,
    private val maxAttempts: Int
) {

    private var currentConnection: HttpURLConnection? = null

    suspend fun ping(): Boolean {
        // A malformed URL returns false at once, with no retries.
        val url = try {
            URL(urlString)
        } catch (e: Throwable) {
            currentConnection?.disconnect()
            return false
        }

        try {
            while (attempts.element < maxAttempts) {
                try {
                    val connection = (url.openConnection() as HttpURLConnection).also {
                        currentConnection = it
                    }
                    try {
                        connection.addRequestProperty("Connection", "close")
                        connection.requestMethod = "GET"
                        connection.connect()
                        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                            connection.disconnect()
                            return true
                        }
                    } catch (e: Throwable) {
                        // Ignore
                    }
                } catch (e: Throwable) {
                    // Ignore
                }

                currentConnection?.disconnect()
                // Exponential backoff between attempts
                val delayTime = 1000L * 2.0.pow(attempts.element.toDouble()).toLong()
                delay(delayTime)
                attempts.element++
            }
        } catch (e: Throwable) {
            // Any failure, including cancellation, ends the retries
        }

        currentConnection?.disconnect()
        return false
    }
}
