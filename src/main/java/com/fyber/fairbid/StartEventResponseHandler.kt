/*
 * Handles the server response to the SDK start event. A response counts as successful only when
 * its JSON carries an init_timestamp; that value goes to the subclass, and then one queued event
 * is released or direct sending is enabled. Missing timestamps and failures go to the
 * reportStartEventFailure callback and the log.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger

import java.io.InputStream

import org.json.JSONException
import org.json.JSONObject

abstract class StartEventResponseHandler(
    protected val queuingEventSender: QueuingEventSender,
    protected val logger: LogSink
) : ResponseDispatcher() {

    /**
     * Must be assigned before any response is handled, since both the failure path of isSuccessful
     * and handleFailure invoke it, and reading an unassigned lateinit throws.
     */
    lateinit var reportStartEventFailure: (statusCode: Int, message: String?) -> Unit

    @Throws(Exception::class)
    override fun isSuccessful(statusCode: Int, response: Any?): Boolean {
        val objResponse = response as JSONObject?

        val event = AnalyticsEventType.SDK_START

        //Getting initTimestamp mechanism.
        logger.info("StartEventResponseHandler - Event 2000 reported successfully - Status code: $statusCode")
        if (objResponse != null) {
            // -1 is the fallback when the key is absent or not a number, so a server value of -1
            // is treated as missing too.
            val initTimestamp = objResponse.optLong("init_timestamp", -1)
            if (initTimestamp != -1L) {
                logger.info("[StartEventResponseHandler] - The start event got a valid timestamp from the server -> $initTimestamp")
                setInitTimestamp(initTimestamp)
                // Release the next event that was queued while waiting for this response
                val eventSender = queuingEventSender
                // Only the head of the queue is sent here; when the queue is empty,
                // canSendDirectly flips from false to true, and compareAndSet leaves it unchanged
                // if it is already true.
                val queuedEvent = eventSender.eventQueue.poll()
                if (queuedEvent != null) {
                    Logger.debug("[QueuingEventSender] The event ${queuedEvent.eventData.eventId} will now be sent")
                    eventSender.sendEvent(queuedEvent, false)
                } else {
                    eventSender.canSendDirectly.compareAndSet(false, true)
                }
                return true
            }
        }
        // Reached for a null response or a missing timestamp, even when the status code is a
        // success.
        logger.info("[StartEventResponseHandler] - The start event didn't get a valid timestamp from the server -> \n${objResponse?.toString(2)}")
        reportStartEventFailure.invoke(statusCode, "Missing \"init_timestamp\" key on the response")
        return false
    }

    @Throws(Exception::class)
    override fun process(statusCode: Int, contentType: String?, inputStream: InputStream): Any {
        var jsonResponseString = StreamUtils.readToString(inputStream)
        // A null or empty body becomes "{}", so the result is always a JSONObject, and a blank
        // body later fails for lacking init_timestamp.
        if (jsonResponseString?.length ?: 0 <= 0) {
            jsonResponseString = null
        }
        if (jsonResponseString == null) {
            jsonResponseString = "{}"
        }
        return JSONObject(jsonResponseString)
    }

    protected abstract fun setInitTimestamp(timestamp: Long)

    override fun handleFailure(statusCode: Int, response: Any?, message: String?) {
        val objResponse = response as JSONObject?
        reportStartEventFailure.invoke(statusCode, message)
        var analyticsEventResponse = "[StartEventResponseHandler] Error (status code: $statusCode) while sending event 2000:" +
                "\nError message: $message"
        try {
            analyticsEventResponse += "\nError feedback from server:\n${objResponse?.toString(2)}"
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        logger.error(analyticsEventResponse)
    }
}
