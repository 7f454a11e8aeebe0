/*
 * Receives the outcome of an auction HTTP request and completes a settable future with either an
 * AuctionRequestResponse or an exception. process reads the raw stream, recording the status code
 * and any read or parse error message, while onSuccess and onError settle the future. A 204 reply
 * skips parsing entirely, and onSuccess replaces a null body with an empty JSON object.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.http.FairBidHttpUtils
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import java.io.IOException
import java.io.InputStream
import org.json.JSONException
import org.json.JSONObject

internal class AuctionResponseHandler(
    private val completionFuture: SettableFuture<AuctionRequestResponse>
) : JsonObjectResponseHandler {

    /**
     * Stays -1 until process has run; afterwards it holds the last status code seen.
     */
    var lastStatusCode = -1
    /**
     * Holds the message of the last JSONException or IOException caught in process; it stays null
     * if neither occurred.
     */
    var errorMessage: String? = null

    override fun onError(
        statusCode: Int,
        headers: MutableMap<String, List<String>>,
        response: JSONObject?,
        message: String?
    ) {
        Logger.debug("AuctionRequestResponseHandler - onError")
        val errorCause = """
            AuctionRequestResponseHandler - auction request Failed: 
            Status code: $statusCode
            Error message: $message
            Server response:
            ${Utils.safeJsonPrettyPrint(response)}
            """.trimIndent()

        FairBidHttpUtils.concatenateListIntoString(headers)
        Logger.error(errorCause)

        // A 2xx status reaching onError means the request itself worked but the body was unusable,
        // so 200 gives AuctionParseException while 404 or 500 give AuctionFailureException.
        val failure = when (statusCode) {
            in 200..299 -> AuctionParseException(statusCode, message)
            else -> AuctionFailureException(statusCode, message)
        }

        completionFuture.setException(failure)
    }

    override fun onSuccess(
        statusCode: Int,
        headers: MutableMap<String, List<String>>,
        response: JSONObject?
    ) {
        Logger.debug("AuctionRequestResponseHandler - onSuccess")
        val headersString = FairBidHttpUtils.concatenateListIntoString(headers)
        if (statusCode == 204) {
            Logger.debug("Auction replied with a 204 (no fill)")
        }

        // A null body is replaced by an empty JSONObject, so the future never carries a null
        // object on success.
        completionFuture.set(
            AuctionRequestResponse(
                headersString,
                response ?: JSONObject(),
                statusCode
            )
        )
    }

    override fun process(statusCode: Int, responseMessage: String?, inputStream: InputStream): JSONObject? {
        lastStatusCode = statusCode
        // A 204 has no content, so the stream is not parsed and null is returned.
        return if (statusCode == 204) {
            null
        } else {
            try {
                super.process(statusCode, responseMessage, inputStream)
            } catch (e: JSONException) {
                Logger.error("AuctionRequestResponseHandler - There was an error while parsing the response - ${e.message}", e)
                errorMessage = e.message
                // The JSON error becomes an AuctionParseException whose message joins code and
                // reason, e.g. "200 OK".
                throw AuctionParseException(statusCode, "$statusCode $responseMessage")
            } catch (e: IOException) {
                // IO failures keep their own type; only their message is recorded before
                // rethrowing.
                errorMessage = e.message
                throw e
            }
        }
    }
}
