/*
 * Handles the JSON reply to a MediateEndpointRequester request. On success, a non-null body goes
 * to the MediateCallback, the headers go to the requester's headers handler, and the first
 * responseHash header value is stored on the requester. On error, it logs the status, message and
 * body, still passes the headers on, and reports the failure to the callback. It then schedules a
 * retry unless the retry task was cancelled.
 */
package com.fyber.fairbid

import com.fyber.fairbid.http.responses.JsonObjectResponseHandler
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.config.MediateEndpointRequester
import org.json.JSONObject

/**
 * Handler for the response of [MediateEndpointRequester]
 *
 * The fetched responses will be sent to a [MediateCallback]
 *
 * @param responseProcessor - Processor for the response
 * @param retryStrategy - Retries the request on error unless it was cancelled
 */
internal class MediateEndpointResponseHandler(
    private val requester: MediateEndpointRequester,
    private val responseProcessor: MediateCallback,
    private val retryStrategy: RetryStrategy
) : JsonObjectResponseHandler {
    override fun onSuccess(
        statusCode: Int,
        headers: Map<String, List<String>>,
        data: JSONObject?
    ) {
        // A null body is skipped, but the headers and hash below are still handled.
        data?.let(responseProcessor::onResponseReceived)

        MediateEndpointRequester.getHeadersHandler(requester).handleHeaders(headers)

        // Only the first value is kept; a missing or empty header list leaves the stored hash
        // unchanged.
        headers["responseHash"]?.firstOrNull()?.let { hash ->
            MediateEndpointRequester.getResponseHash(requester).set(hash)
        }
    }

    override fun onError(
        statusCode: Int,
        headers: Map<String, List<String>>,
        data: JSONObject?,
        message: String?
    ) {
        Logger.error(
            """MediateEndpointRequester - Something went wrong with the mediation response:
                                                Status code: $statusCode
                                                Error message:$message
                                                Server response:
                                                ${Utils.safeJsonPrettyPrint(data)}""".trimIndent()
        )

        MediateEndpointRequester.getHeadersHandler(requester).handleHeaders(headers)

        responseProcessor.onResponseFailed(data)

        if (retryStrategy.retryTask.isCancelled) {
            return
        }
        retryStrategy.retryTask.scheduleRetry()
    }
}
