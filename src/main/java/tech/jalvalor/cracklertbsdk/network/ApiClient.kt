/*
 * Performs one HTTP request on the IO dispatcher and wraps the outcome in a DataState instead of
 * throwing. The URL comes from UrlBuilder, headers are copied onto an HttpURLConnection, and for
 * POST or PUT the body is written either as bytes from AesGzipEncryptor or as UTF-8 text. A 2xx
 * reply is read as text, or as bytes passed to AesGzipDecryptor when a decryptor is given. Non-2xx
 * replies and non-I/O exceptions go to BidManager.logError unless the URL contains logger/v2, and
 * the connection is disconnected on every path.
 */
package tech.jalvalor.cracklertbsdk.network

import androidx.annotation.Keep
import java.io.BufferedOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tech.jalvalor.cracklertbsdk.core.domain.encryptor.AesGzipDecryptor
import tech.jalvalor.cracklertbsdk.core.domain.encryptor.AesGzipEncryptor
import tech.jalvalor.cracklertbsdk.core.domain.extension.UrlBuilder
import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager

object ApiClient {
    /**
     * Passing a decryptor makes a successful reply be read as bytes and decrypted rather than as
     * text; every other parameter only shapes the outgoing request.
     */
    @Keep
    suspend fun request(
        url: String,
        method: String,
        headers: Map<String, String>? = null,
        queryParams: Map<String, String>? = null,
        body: Any? = null,
        encryptor: AesGzipEncryptor? = null,
        decryptor: AesGzipDecryptor? = null
    ): DataState<String> = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            DataState<String>(data = null, loading = true)

            val finalUrl = UrlBuilder.buildUrl(url, queryParams)
            val urlObj = URL(finalUrl)
            connection = urlObj.openConnection() as HttpURLConnection

            connection.apply {
                requestMethod = method
                // Each timeout is 10 seconds; when one expires a SocketTimeoutException is raised,
                // which the catch below turns into an error state without logging.
                connectTimeout = 10000
                readTimeout = 10000
                headers?.forEach { (key, value) ->
                    setRequestProperty(key, value)
                }
            }

            // The method match is case-sensitive, so "post" or "GET" send no body.
            if (method == "POST" || method == "PUT") {
                connection.doOutput = true
                connection.outputStream.use { outStream ->
                    if (encryptor != null) {
                        // The stream is wrapped in an 8192-byte buffer unless it already is one.
                        val bos = if (outStream is BufferedOutputStream) outStream else BufferedOutputStream(
                            outStream,
                            8192
                        )


                        // If encryption fails, the error is logged under "encrypt" and the request
                        // still goes ahead.
                        val encrypted = try {
                            AesGzipEncryptor.encryptAndGzip(body.toString(), encryptor.encryptionKey)
                        } catch (e: Throwable) {
                            BidManager.logError("", e.toString(), "encrypt")
                            ByteArray(1)
                        }
                        bos.use { it.write(encrypted) }
                    } else {
                        // With no encryptor, the body's toString is written as UTF-8 text, and a
                        // null body sends an empty string.
                        OutputStreamWriter(
                            outStream,
                            Charsets.UTF_8
                        ).buffered().use { writer ->
                            writer.write(body?.toString() ?: "")
                        }
                    }
                }
            }

            // If getOutputStream above has already opened the connection, this call is ignored.
            connection.connect()

            val responseCode = connection.responseCode
            val isSuccessful = responseCode in 200..299

            // Three outcomes: 2xx without a decryptor gives plain text, any non-2xx gives an error
            // state, and 2xx with a decryptor takes the decryption branch.
            if (isSuccessful && decryptor == null) {
                // Handle successful response
                val responseBody =
                    connection.inputStream?.bufferedReader()?.use { it.readText() }
                DataState(
                    data = responseBody ?: "",
                    error = null,
                    loading = false
                )
            } else if (!isSuccessful) {
                val errorBody =
                    connection.errorStream?.bufferedReader()?.use { it.readText() }
                // Failures of requests whose URL contains logger/v2 are not passed to
                // BidManager.logError.
                if (!url.contains("logger/v2"))
                    BidManager
                        .logError(responseCode.toString(), errorBody.toString(), "API_FAILURE")

                // A missing error stream yields the message "Unknown error".
                DataState.createErrorState(
                    errorBody ?: "Unknown error"
                )
            } else {
                // Handle encrypted response
                val fullBytes: ByteArray? = connection.inputStream?.use { it.readBytes() }

                // Only exactly 200 with a non-empty body is decrypted; for example, 204 or an
                // empty 200 yields "No Fill".
                if (responseCode == 200 && fullBytes != null && fullBytes.isNotEmpty()) {

                    // A decryption failure is logged under "decrypt" and still returns a non-error
                    // state whose data is an empty string.
                    val decrypted: String? = try {
                        AesGzipDecryptor.decrypt(fullBytes, decryptor!!.decryptionKey)
                    } catch (e: Throwable) {
                        BidManager.logError("", e.toString(), "decrypt")
                        ""
                    }
                    DataState(
                        data = decrypted,
                        error = null,
                        loading = false
                    )
                } else {
                    DataState.createErrorState("No Fill")
                }
            }
        } catch (e: Throwable) {
            // Network failures are not reported to the logger
            when (e) {
                is SocketTimeoutException,
                is ConnectException,
                is SocketException,
                is UnknownHostException,
                is SSLHandshakeException,
                is SSLPeerUnverifiedException,
                is SSLException,
                is IOException -> {
                    // Every listed type is an IOException subclass, so the IOException arm alone
                    // decides this match.
                    return@withContext DataState.createErrorState(
                        "Unexpected error occurred: ${e.message}"
                    )
                }

                else -> {}
            }

            // Other throwables are logged with the request URL as the first argument.
            if (!url.contains("logger/v2"))
                BidManager.logError(url, e.toString(), "API_EXCEPTION")
            DataState.createErrorState(
                "Unexpected error occurred: ${e.message}"
            )


        } finally {
            // Runs after the early return@withContext as well.
            connection?.disconnect()
        }
    }

}
