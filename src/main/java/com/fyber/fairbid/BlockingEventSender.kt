/*
 * Holds analytics events back until a configuration is applied, then sends them through the
 * queuing sender. While unconfigured, sendEvent buffers each event with its persistence flag.
 * applyConfiguration installs the remote configuration as the defaults provider, sets the
 * configured flag and drains the buffer through dispatchEvent. dispatchEvent filters each event by
 * remote keys and offers it to the queuing sender's queue. It sends directly only when it can
 * claim that sender's ready flag.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Event sender that holds events until it gets the configuration,
 * then hands them to the queuing event sender
 */
internal class BlockingEventSender(
    private val queuingEventSender: QueuingEventSender,
    deferredConfiguration: Boolean,
    private val analyticsEventConfiguration: AnalyticsEventConfiguration
) {
    /**
     * Starts true when configuration is not deferred, so from the first call events skip the
     * buffer and go straight to dispatch.
     */
    private val configured: AtomicBoolean = AtomicBoolean(false)
    private val pendingEvents = ConcurrentLinkedQueue<EventEnvelope>()

    init {
        configured.set(!deferredConfiguration)
    }

    fun sendEvent(event: AnalyticsEvent, persistent: Boolean) {
        synchronized(this) {
            if (configured.get()) {
                dispatchEvent(event, persistent)
            } else {
                val eventEnvelope = EventEnvelope(event, persistent)

                pendingEvents.add(eventEnvelope)
            }
        }
    }

    fun dispatchEvent(event: AnalyticsEvent, persistent: Boolean) {
        val eventId = event.type.id

        val eventEnabled = analyticsEventConfiguration.get("enabled", true)

        // The per-event key, the event id as a string, falls back to the global "enabled" value.
        // For example, with "enabled" false but the event's own id key set to true, that event is
        // still sent.
        val shouldSendEvent = analyticsEventConfiguration.get(eventId.toString(), eventEnabled)

        if (shouldSendEvent) {
            if (queuingEventSender.eventQueue.offer(event)) {
                Logger.debug("[QueuingEventSender] The event ${event.type.id} has been queued successfully")
                // Only one event is handed over while the sender is ready
                if (queuingEventSender.isReady.compareAndSet(true, false)) {
                    val nextEvent = queuingEventSender.eventQueue.poll()
                    if (nextEvent != null) {
                        Logger.debug("[QueuingEventSender] The event ${nextEvent.type.id} will now be sent")
                        queuingEventSender.send(nextEvent, persistent)
                        return
                    }
                    // The queue was emptied in the meantime, so ready is restored and a later
                    // event can claim it.
                    queuingEventSender.isReady.compareAndSet(false, true)
                }
                return
            }
            // offer returned false, meaning the queue refused the event; the event is dropped and
            // only logged.
            Logger.debug(
                "[QueuingEventSender] Discarding event ${event.type.id} - the queue has reached its maximum size of 10000"
            )
        } else {
            Logger.format (
                "BlockingEventSender - Event %d is not being sent - disabled by remote configuration.",
                eventId
            )
        }
    }

    fun applyConfiguration(configuration: AnalyticsEventConfiguration) {
        analyticsEventConfiguration.setDefaultValueProvider(configuration)
        configured.set(true)

        // The flag is already set, so new sendEvent calls dispatch directly while the buffered
        // events drain here.
        while (pendingEvents.isNotEmpty()) {
            pendingEvents.poll()?.let { eventEnvelope ->
                dispatchEvent(eventEnvelope.event, eventEnvelope.persistent)
            }
        }
    }
}
