/*
 * Bundles the event factories and blocking senders for the fb and ofw paths; both event sinks
 * start null and are assigned later.
 */
package com.fyber.fairbid

internal class EventDependencies(
    val fbEventFactory: EventFactory,
    val fbBlockingEventSender: BlockingEventSender,
    val ofwEventFactory: EventFactory,
    val ofwBlockingEventSender: BlockingEventSender
) {

    var fbEventSink: EventSenderHolder? = null

    var ofwEventSink: EventSenderHolder? = null

}
