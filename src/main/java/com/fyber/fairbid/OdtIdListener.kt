/*
 * Success and failure follow the same order: read the tracker's clock, detach from the tracker's
 * dtid provider, compute latency, then send an event through the holder's sender. Failure also
 * adds the error name.
 */
package com.fyber.fairbid

/**
 * Records the outcome and latency of an ODT id request and stops listening once a result arrives.
 */
internal class OdtIdListener(
    private val tracker: OdtRequestSender,
    private val eventRecorder: EventSenderHolder
) : ListenerSlot {

    fun onOdtIdReceived(odtId: String) {
        val currentTimeMillis = tracker.clockHelper.getCurrentTimeMillis()
        tracker.odt.dtidProvider.removeListener(this)
        // Latency is arrival time minus the tracker's stored request timestamp, e.g. a request at
        // 1000 and a result at 1250 gives 250.
        val latency = currentTimeMillis - tracker.requestTimestamp.get()
        val event = eventRecorder.eventFactory.createEvent(EventName.ODT_ID_REQUEST_SUCCESS)
        event.data["latency"] = latency
        EventSendHelper.send(eventRecorder.eventSender, event, "event", event, false)
    }

    fun onOdtIdError(odtError: OdtError) {
        val currentTimeMillis = tracker.clockHelper.getCurrentTimeMillis()
        tracker.odt.dtidProvider.removeListener(this)
        val latency = currentTimeMillis - tracker.requestTimestamp.get()
        val event = eventRecorder.eventFactory.createEvent(EventName.ODT_ID_REQUEST_FAILURE)
        event.data["error"] = odtError.name
        event.data["latency"] = latency
        EventSendHelper.send(eventRecorder.eventSender, event, "event", event, false)
    }
}
