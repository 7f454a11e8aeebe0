/*
 * Builds ready-to-run HttpConnection objects from a URL string through a fluent builder, and logs
 * each request it builds. The request overrider and sniffer are process-wide state held on the
 * object and read only inside build, so they affect only builders that build after they are set.
 * Building copies the query parameters and can add a signature. It picks GET or POST from whether
 * the body provider has content, lets the overrider rewrite the URL, and passes every setting to
 * HttpConnection.Builder. A malformed URL gives a connection with a null URL instead of throwing.
 */
package com.fyber.fairbid.http.connection

import com.fyber.fairbid.http.FairBidHttpUtils
import com.fyber.fairbid.http.overrider.NoOpRequestOverrider
import com.fyber.fairbid.http.overrider.RequestOverrider
import com.fyber.fairbid.http.requests.DefaultPostBodyProvider
import com.fyber.fairbid.http.requests.PostBodyProvider
import com.fyber.fairbid.http.requests.UserAgentProvider
import com.fyber.fairbid.http.responses.ResponseHandler
import com.fyber.fairbid.http.sniffer.RequestSniffer
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import java.net.MalformedURLException

/**
 * Helper for network calls that returns the response already parsed into a desired format.
 */
object HttpClient {
    /**
     * Default content type for every builder; withPostBodyProvider replaces it with the provider's
     * own type.
     */
    const val DEFAULT_CONTENT_TYPE = "text/plain; charset=UTF-8"

    /**
     * Shared by all builders; build reads its content to decide between GET and POST.
     */
    private val defaultPostBodyProvider = DefaultPostBodyProvider()
    /**
     * Shared empty default; build copies it into a new HashMap before adding anything, so it is
     * never changed.
     */
    private val defaultRequestParams = emptyMap<String, String>()
    private val defaultHeaders = emptyMap<String, String>()

    /**
     * Replaced for all later builds by setRequestOverrider; build passes it the chosen method and
     * the URL string.
     */
    private var requestOverrider: RequestOverrider = NoOpRequestOverrider()
    /**
     * While null, no sniffer is handed to the connection, which then keeps the NoOpRequestSniffer
     * default from HttpConnection.Builder.
     */
    private var requestSniffer: RequestSniffer? = null

    /**
     * JvmStatic lets Java callers use HttpClient.createHttpConnectionBuilder without going through
     * INSTANCE.
     */
    @JvmStatic
    fun <V> createHttpConnectionBuilder(url: String): HttpConnectionBuilder<V> =
        HttpConnectionBuilder(url)

    fun setRequestOverrider(overrider: RequestOverrider) {
        requestOverrider = overrider
    }

    fun setRequestSniffer(sniffer: RequestSniffer) {
        requestSniffer = sniffer
    }

    /**
     * GET and POST both log the URL followed by the encoded parameters; POST also logs the body on
     * its own line; any other method string logs only that it is unsupported.
     */
    private fun log(method: String, url: String, parameters: Map<String, String>, body: String?) {
        val parameterList = Utils.getMapAsUrlParams(parameters)
        when (method) {
            "GET" -> Logger.debug("HttpClient - HTTP $method $url?$parameterList")
            "POST" -> Logger.debug("HttpClient - HTTP $method $url?$parameterList\n$body")
            else -> Logger.debug("HttpClient - Unsupported method - $method")
        }
    }

    class HttpConnectionBuilder<V> internal constructor(private val urlString: String) {
        private var shouldIncludeSignature = false
        private var postBodyProvider: PostBodyProvider = defaultPostBodyProvider
        private var contentType = DEFAULT_CONTENT_TYPE
        private var scheme = HttpConnection.DEFAULT_SCHEME
        private var responseHandler: ResponseHandler<V>? = null
        private var requestParams = defaultRequestParams
        private var headers = defaultHeaders
        private var userAgentProvider: UserAgentProvider? = null

        /**
         * When set, build adds an "extras" query parameter holding a signature.
         */
        fun includeSignature() = apply { shouldIncludeSignature = true }

        /**
         * Defines the content type header for the request.
         * @param contentType header for a POST request.
         */
        fun withContentType(contentType: String) = apply {
            this.contentType = contentType
        }

        /**
         * Sets the headers for the request.
         * @param headers the map of headers.
         */
        fun withHeaders(headers: Map<String, String>) = apply {
            this.headers = headers
        }

        /**
         * Defines the content provider. Use it for POST requests.
         * @param postBodyProvider the body provider.
         */
        fun withPostBodyProvider(postBodyProvider: PostBodyProvider) = apply {
            this.postBodyProvider = postBodyProvider
            // This overwrites the content type, so a later withContentType call is the only way to
            // override the provider's type.
            contentType = postBodyProvider.contentType
        }

        /**
         * The query params to be added to the url created from [urlString].
         * @param requestParams a map of params.
         */
        fun withRequestParams(requestParams: Map<String, String>) = apply {
            this.requestParams = requestParams
        }

        /**
         * The handler which is called once the response is processed.
         * @param responseHandler the response handler.
         */
        fun withResponseHandler(responseHandler: ResponseHandler<V>) = apply {
            this.responseHandler = responseHandler
        }

        /**
         * Sets the url scheme. Default is HTTPS.
         * @param scheme the url scheme.
         */
        fun withScheme(scheme: String) = apply {
            this.scheme = scheme
        }

        fun withUserAgentProvider(userAgentProvider: UserAgentProvider) = apply {
            this.userAgentProvider = userAgentProvider
        }

        fun build(): HttpConnection<V> {
            // Copy so that adding "extras" never changes the caller's map or the shared default.
            val parameters = HashMap(requestParams)

            if (shouldIncludeSignature) {
                // The signature covers the original urlString and the map's toString form, not the
                // overridden URL or the copy with "extras".
                parameters["extras"] = Utils.generateSignature("$urlString?$requestParams")
            }

            val body = postBodyProvider.content
            // A body of null or "" gives GET; any other body gives POST.
            val method = if (body.isNullOrEmpty()) "GET" else "POST"

            // The overrider sees the method, and both the log and the final URL use the string it
            // returns.
            val connectionUrlString = requestOverrider.overrideUrl(method, urlString)
            log(method, connectionUrlString, parameters, body)

            val connectionUrl = try {
                FairBidHttpUtils.urlBuilder(connectionUrlString, parameters, scheme)
            } catch (e: MalformedURLException) {
                // The null URL makes HttpConnection.call return an error response saying "The url
                // is null." instead of connecting.
                return HttpConnection.Builder<V>(null).build()
            }

            val builder = HttpConnection.Builder<V>(connectionUrl)
                .withPostBodyProvider(postBodyProvider)
                .withContentType(contentType)
                .addHeader(HttpConnection.ACCEPT_ENCODING, HttpConnection.ENCODING_GZIP)
                .addHeaders(headers)
                .addCookies()

            responseHandler?.run { builder.withResponseHandler(this) }

            userAgentProvider?.run { builder.withUserAgentProvider(this) }

            if (!urlString.startsWith(connectionUrlString, ignoreCase = true)) {
                builder.addHeader("X-FairBid-OriginalUrl", urlString)
            }

            requestSniffer?.run { builder.addRequestSniffer(this) }

            // When this JVM system property is set to a non-empty value, it is sent as a header on
            // every request built afterwards.
            val testEnvironmentConfigurationResponseId =
                System.getProperty("fairbid.exchange.testEnvironmentConfiguration.response")
            if (!testEnvironmentConfigurationResponseId.isNullOrEmpty()) {
                builder.addHeader("mockadnetworkresponseid", testEnvironmentConfigurationResponseId)
            }

            return builder.build()
        }
    }
}
