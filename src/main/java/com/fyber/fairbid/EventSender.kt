/*
 * Turns analytics events into JSON and posts them over HTTP. sendEvent converts the event map,
 * adds the event id header and passes the JSON to sendEventPayload. That method wraps the JSON in
 * a one-element "events" array and sends the request through the connection provider of
 * payloadSender. The response goes to the caller's ResponseHandler.
 */
package com.fyber.fairbid

import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.http.responses.ResponseHandler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections

internal class EventSender(val payloadSender: PayloadSender, val logger: LogSink) {
    /**
     * Send an [AnalyticsEvent].
     *
     * @param event event to be sent
     * @param responseHandler custom [ResponseHandler]
     * @see sendEventPayload
     */
    fun sendEvent(event: AnalyticsEvent, responseHandler: ResponseHandler) {
        val eventDataJSON: JSONObject
        try {
            // A JSONException while mapping, before any request is built, is only logged, so the
            // event is dropped.
            eventDataJSON = NetworkReportUtils.mapToJson(event.toMap())
            // The header value is the event context id as text, and it is the only header sent.
            val headers = Collections.singletonMap("X-FairBid-EventId", event.eventContext.id.toString())
            sendEventPayload(eventDataJSON, responseHandler, headers)
        } catch (e: JSONException) {
            logger.error("Sending event " + event.eventContext.id + " failed on attaching data: " + e.message)
        }
    }

    /**
     * Send an event.
     *
     * @param eventDataJSON The JSON data to be sent
     * @param responseHandler custom [ResponseHandler]
     * @param headers the header data
     */
    fun sendEventPayload(
        eventDataJSON: JSONObject,
        responseHandler: ResponseHandler,
        headers: Map<String, String>
    ) {
        val payload = JSONObject()
        val eventsJSON = JSONArray()
        eventsJSON.put(eventDataJSON)
        // If adding the array fails, the error is logged and the request still goes out with
        // whatever payload holds.
        try {
            payload.put("events", eventsJSON)
        } catch (e: JSONException) {
            logger.error("Sending events failed: " + e.message)
        }
        val httpClient = HttpClient.createHttpConnectionBuilder("https://events.example/event")
            .withPostBodyProvider(JsonPostBodyProvider(payload))
            .withHeaders(headers)
            .withResponseHandler(responseHandler)
            .build()

        // No result is returned; the outcome is known only through the response handler.
        httpClient.trigger(payloadSender.connectionProvider)
    }
}
