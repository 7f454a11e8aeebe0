/*
 * Runs one HTTP request as a Callable, often through trigger on an executor, and returns an
 * HttpResponse that is also passed to an optional ResponseHandler. The constructor copies the
 * builder's settings into fields. call then opens the connection and sets timeouts, user agent,
 * content type, headers and cookies, writes any POST body, reads the status and headers, stores
 * cookies, and lets the handler parse the body. Exceptions raised inside the request block are
 * turned into responses carrying an error string. Every outcome with a URL goes to the request
 * sniffer. Finally the handler gets onSuccess or onError based on the status code and the error
 * message.
 */
package com.fyber.fairbid.http.connection

import android.text.TextUtils
import android.webkit.CookieManager
import androidx.annotation.WorkerThread
import com.fyber.fairbid.AuctionParseException
import com.fyber.fairbid.http.connection.sniffer.NoOpRequestSniffer
import com.fyber.fairbid.http.requests.PostBodyProvider
import com.fyber.fairbid.http.requests.UserAgentProvider
import com.fyber.fairbid.http.responses.HttpResponse
import com.fyber.fairbid.http.responses.ResponseHandler
import com.fyber.fairbid.http.sniffer.RequestSniffer
import com.fyber.fairbid.internal.Logger
import org.json.JSONException
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.zip.GZIPInputStream

class HttpConnection<V> private constructor(builder: Builder<V>) : Callable<HttpResponse<V>> {
    private val url: URL? = builder.url
    private val body: String? = builder.body
    private val contentType: String? = builder.contentType
    /**
     * Holds the builder's own map, not a copy, so headers added to that builder after build also
     * reach this connection.
     */
    private val headers: Map<String, String> = builder.headers
    private val responseHandler: ResponseHandler<V>? = builder.responseHandler
    private val shouldAddCookies: Boolean = builder.shouldAddCookies
    private val userAgentProvider: UserAgentProvider? = builder.userAgentProvider
    private val requestSniffer: RequestSniffer = builder.requestSniffer

    private fun applyRequestHeaders(connection: HttpURLConnection) {
        // addRequestProperty appends instead of replacing, so a Content-Type entry here is sent
        // alongside the one set by applyContentType.
        headers.forEach { header ->
            connection.addRequestProperty(header.key, header.value)
        }
    }

    @Throws(IOException::class)
    private fun writeBody(connection: HttpURLConnection) {
        // A null or empty body writes nothing and leaves the connection at its default GET method.
        body?.takeIf { it.isNotEmpty() }?.let {
            val bytes = it.toByteArray(Charset.forName("UTF-8"))
            connection.apply {
                doOutput = true
                requestMethod = "POST"
                // The fixed length is the UTF-8 byte count, not the character count; for example,
                // "é" counts as 2 bytes.
                setFixedLengthStreamingMode(bytes.size)
                // Opening the output stream sends the request, which is why writeBody is the last
                // step of setup in call.
                outputStream.use { stream -> stream.write(bytes, 0, bytes.size) }
            }
        }
    }

    /**
     * @param executor the [ExecutorService] to trigger this [HttpConnection].
     * @return a [Future] of [HttpResponse].
     */
    fun trigger(executor: ExecutorService): Future<HttpResponse<V>> = executor.submit(this)

    @WorkerThread
    @Throws(IOException::class, JSONException::class)
    override fun call(): HttpResponse<V> {
        // Local copy of the nullable property so the else branch can use it as non-null.
        val url = url
        val response = if (url == null) {
            HttpResponse.Builder<V>()
                .setErrorString("The url is null.")
                .build()
        } else {
            var inputStream: InputStream? = null
            var urlConnection: HttpURLConnection? = null

            val builder = HttpResponse.Builder<V>()

            try {
                urlConnection = (url.openConnection() as HttpURLConnection).apply {
                    // Each timeout is 60 seconds, in milliseconds.
                    connectTimeout = 60000
                    readTimeout = 60000

                    // User-Agent is set only when the provider exists and returns a non-empty
                    // value.
                    userAgentProvider?.get()?.takeIf { it.isNotEmpty() }?.let {
                        setRequestProperty(USER_AGENT_HEADER, it)
                    }

                    applyContentType(this)
                    applyRequestHeaders(this)
                    applyCookies(this, url)
                    writeBody(this)
                }

                // Reading headerFields fetches the response if it has not been fetched yet;
                // cookies are stored before the handler runs.
                val responseHeaders = urlConnection.headerFields
                storeCookies(url, responseHeaders)

                val responseCode = urlConnection.responseCode
                val responseMessage = urlConnection.responseMessage

                builder.apply {
                    setResponseCode(responseCode)
                    setHeaders(responseHeaders)
                }

                // The body stream is opened only when a handler exists; without one, the response
                // holds just the code and headers.
                responseHandler?.run {
                    inputStream = readResponseStream(urlConnection, responseHeaders).also { stream ->
                        process(responseCode, responseMessage, stream)?.let {
                            builder.setContent(it)
                            // For codes of 400 or more, the parsed content also becomes the error
                            // string; for example, a 404 whose content parses to "x" gets error
                            // "x" and goes to onError.
                            if (responseCode >= 400) {
                                builder.setErrorString("$it")
                            }
                        }
                    }
                }

                builder.build().also { response ->
                    requestSniffer.sniff(
                        url,
                        urlConnection.requestMethod,
                        urlConnection.getRequestProperty(USER_AGENT_HEADER),
                        headers,
                        body,
                        response
                    )
                }
            } catch (e: AuctionParseException) {
                Logger.error("HttpConnection - There was an error while parsing the response - ${e.message}", e)
                builder.setErrorString(e.message.orEmpty()).build().also { response ->
                    urlConnection?.let {
                        requestSniffer.sniff(
                            url,
                            it.requestMethod,
                            it.getRequestProperty(USER_AGENT_HEADER),
                            headers,
                            body,
                            response
                        )
                    }
                }
            } catch (e: Exception) {
                Logger.error("HttpConnection - There was an error with the connection - ${e.message}", e)
                builder.setErrorString(e.message.orEmpty()).apply {
                    // If the connection was opened, its code is read again, and a failure there
                    // leaves the code unset; a connection that was never opened is given 500.
                    if (urlConnection != null) {
                        try {
                            setResponseCode(urlConnection.responseCode)
                        } catch (ioException: IOException) {
                            //ignore
                        }
                    } else {
                        setResponseCode(500)
                    }
                }.build().also { response ->
                    urlConnection?.let {
                        requestSniffer.sniff(
                            url,
                            it.requestMethod,
                            it.getRequestProperty(USER_AGENT_HEADER),
                            headers,
                            body,
                            response
                        )
                    } ?: requestSniffer.sniff(
                        url,
                        if (body != null) "POST" else "GET",
                        userAgentProvider?.get(),
                        headers,
                        body,
                        response
                    )
                }
            } finally {
                // Runs on every path, so the stream is closed and the connection released even
                // when the request fails.
                inputStream?.close()
                urlConnection?.disconnect()
            }
        }

        responseHandler?.let {

            // Only a 2xx code with no error message counts as success; for example, 200 with an
            // error string still calls onError, and a null URL response also goes to onError.
            if (response.responseCode in 200..299 && response.errorMessage.isNullOrEmpty()) {
                it.onSuccess(response.responseCode, response.headers, response.content)
            } else {
                it.onError(
                    response.responseCode,
                    response.headers,
                    response.content,
                    response.errorMessage
                )
            }
        }

        return response
    }

    private fun applyContentType(connection: HttpURLConnection) {
        // Content-Type is set only when it is non-empty.
        contentType?.takeIf { it.isNotEmpty() }?.let {
            connection.setRequestProperty(CONTENT_TYPE_HEADER, it)
        }
    }

    private fun applyCookies(connection: HttpURLConnection, url: URL) {
        if (shouldAddCookies) {
            // Cookies are looked up by passing only the host name to CookieManager, while
            // storeCookies saves them under the full URL.
            CookieManager.getInstance().getCookie(url.host)?.takeIf { it.isNotEmpty() }?.let {
                connection.addRequestProperty("Cookie", it)
            }
        }
    }

    private fun storeCookies(url: URL, responseHeaders: MutableMap<String, MutableList<String>>) {
        if (shouldAddCookies) {
            // Values from both Set-Cookie and Set-Cookie2 are stored, each against the full
            // request URL.
            val cookieList = mutableListOf<String>().apply {
                addAll(responseHeaders["Set-Cookie"].orEmpty())
                addAll(responseHeaders["Set-Cookie2"].orEmpty())
            }
            CookieManager.getInstance().run {
                cookieList.forEach { cookie ->
                    setCookie(url.toString(), cookie)
                }
                // flush asks the WebView CookieManager to write its cookies to persistent storage.
                flush()
            }
        }
    }

    /**
     * The builder class used to easily build an [HttpConnection]
     */
    class Builder<T> internal constructor(internal val url: URL?) {
        internal val headers = HashMap<String, String>()
        internal var body: String? = null
            private set

        internal var responseHandler: ResponseHandler<T>? = null
            private set

        internal var contentType: String? = null
            private set

        internal var shouldAddCookies: Boolean = false
            private set

        internal var userAgentProvider: UserAgentProvider? = null
            private set

        /**
         * Defaults to a no-op sniffer so HttpConnection can call sniff without a null check.
         */
        internal var requestSniffer: RequestSniffer = NoOpRequestSniffer()
            private set

        fun addCookies(): Builder<T> = apply { shouldAddCookies = true }

        fun addRequestSniffer(requestSniffer: RequestSniffer) = apply { this.requestSniffer = requestSniffer }

        /**
         * An empty name is ignored, and a repeated name replaces the earlier value.
         */
        fun addHeader(name: String, value: String) = apply {
            if (!TextUtils.isEmpty(name)) {
                headers[name] = value
            }
        }

        fun addHeaders(headers: Map<String, String>) = apply {
            this.headers.putAll(headers)
        }

        fun withContentType(contentType: String) = apply {
            this.contentType = contentType
        }

        fun withPostBodyProvider(postBodyProvider: PostBodyProvider) = apply {
            // The body and content type are both read once, here, from the provider.
            this.body = postBodyProvider.content
            this.contentType = postBodyProvider.contentType
        }

        fun withResponseHandler(responseHandler: ResponseHandler<T>) = apply {
            this.responseHandler = responseHandler
        }

        fun withUserAgentProvider(userAgentProvider: UserAgentProvider) = apply {
            this.userAgentProvider = userAgentProvider
        }

        fun build(): HttpConnection<T> = HttpConnection(this)
    }

    companion object {

        const val USER_AGENT_HEADER = "User-Agent"
        const val CONTENT_TYPE_HEADER = "Content-Type"

        const val DEFAULT_SCHEME = "https"

        const val ACCEPT_ENCODING = "Accept-Encoding"
        const val CONTENT_ENCODING = "Content-Encoding"
        const val ENCODING_GZIP = "gzip"

        @Throws(IOException::class)
        private fun readResponseStream(
            urlConnection: HttpURLConnection,
            responseHeaders: Map<String, List<String>>
        ): InputStream {

            // Error codes read from errorStream, which can be null; in that case the gzip wrap or
            // the !! below throws, and call's general handler records the exception.
            var inputStream = if (urlConnection.responseCode >= 400) {
                urlConnection.errorStream
            } else {
                urlConnection.inputStream
            }

            val contentEncodingList = responseHeaders[CONTENT_ENCODING].orEmpty()
            // The match is by exact list element, so an entry of "gzip" is unwrapped but "GZIP" or
            // "gzip, deflate" is not.
            if (contentEncodingList.contains(ENCODING_GZIP)) {
                inputStream = GZIPInputStream(inputStream)
            }

            return inputStream!!
        }
    }
}
