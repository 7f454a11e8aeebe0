package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A wrapper for [EventSender] that adds queueing to manage the idle state of the sdk.
 */
internal class QueuingEventSender(
    /**
     * The event sender that is actually responsible for sending the event
     */
    private val sender: EventSender,
    private val ioExecutor: ScheduledThreadPoolExecutor,
    private val foregroundRunnableFactory: ForegroundRunnableFactory
) {

    /**
     * Whether or not the sdk is in idle state, meaning that the last event was already sent
     */
    val isIdle = AtomicBoolean(false)

    /**
     * The event queue, bounded to 10 000 events.
     */
    private val eventQueue = ArrayBlockingQueue<AnalyticsEvent>(10000)

    /**
     * With idleTrigger the event is sent directly; otherwise the send is wrapped in a ResumeTask
     * built from the activity provider and io executor.
     */
    fun dispatch(event: AnalyticsEvent, idleTrigger: Boolean) {
        val eventContext = EventContext(event.data.eventName)

        val eventRunnable =
            if (idleTrigger) Runnable {
                sendEventDirect(this, event, eventContext)
            }
            else newTask { sendEvent(this, event, eventContext) }

        // A successful send dispatches the next queued event, so sends are chained one after
        // another.
        val successCallback = {
            sendNextEvent(this)
        }

        val backoffTask =
            RetryingSuccessTask(eventRunnable, ioExecutor, successCallback)

        // The task is registered in the event context before it is scheduled.
        val pendingTasks = eventContext.pendingTasks
        pendingTasks.add(backoffTask)
        synchronized(backoffTask) {
            // scheduled while holding the task's monitor
            backoffTask.schedule(0, TimeUnit.SECONDS)
        }
    }

    private fun newTask(function: () -> Unit): ResumeTask {
        val runnable = Runnable {
            runFunction(function)
        }
        return ResumeTask(
            runnable,
            foregroundRunnableFactory.activityHolder.activityProvider,
            ioExecutor
        )
    }

    companion object {
        @JvmStatic
        private fun sendNextEvent(queuer: QueuingEventSender) {
            // The elvis branch runs only when the queue is empty and marks the sender idle;
            // compareAndSet leaves an already idle flag unchanged.
            queuer.eventQueue.poll()?.let { analyticsEvent ->
                Logger.debug("[QueuingEventSender] The event ${analyticsEvent.data.eventName} will now be sent")
                // Queued events always take the ResumeTask path, never the direct one.
                queuer.dispatch(analyticsEvent, false)
            } ?: queuer.isIdle.compareAndSet(false, true)
        }

        @JvmStatic
        private fun sendEventDirect(
            queuer: QueuingEventSender,
            analyticsEvent: AnalyticsEvent,
            eventContext: EventContext
        ) {
            queuer.sender.sendEvent(analyticsEvent, eventContext)
        }

        @JvmStatic
        private fun sendEvent(
            queuer: QueuingEventSender,
            event: AnalyticsEvent,
            eventContext: EventContext
        ) {
            queuer.sender.sendEvent(event, eventContext)
        }

        @JvmStatic
        private fun runFunction(function: () -> Unit) {
            function()
        }
    }
}
