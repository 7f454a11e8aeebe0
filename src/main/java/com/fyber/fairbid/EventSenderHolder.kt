/*
 * Keeps an event factory and a blocking event sender together as one dependency.
 */
package com.fyber.fairbid

internal class EventSenderHolder(
    val eventFactory: EventFactory,
    val blockingEventSender: BlockingEventSender
)
