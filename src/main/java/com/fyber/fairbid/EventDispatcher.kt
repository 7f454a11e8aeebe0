/*
 * Pairs an event factory with a blocking event sender and has no behaviour of its own.
 */
package com.fyber.fairbid

class EventDispatcher(val eventFactory: EventFactory, val blockingEventSender: BlockingEventSender)
