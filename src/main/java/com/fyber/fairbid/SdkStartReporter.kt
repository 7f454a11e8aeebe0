/*
 * Builds the SDK start and start-failure analytics events and sends them through retrying tasks.
 * Each public method fills build parameters on the caller's thread and then hands off to
 * ioExecutorService. That step adds system parameters, framework details and, for the FAIRBID
 * module, session info. The event is wrapped in a ForegroundRunnable and a RetryingTask, which is
 * registered as a response callback before it is scheduled at once. Start events share
 * startEventResponseHandler, while each failure event gets its own EventContext.
 */
package com.fyber.fairbid

import com.fyber.FairBid
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Sends the SDK start and SDK start failure events.
 */
class SdkStartReporter(
    private val module: AdNetworkType,
    private val eventFactory: EventFactory,
    private val ioExecutorService: ScheduledThreadPoolExecutor,
    private val eventSender: EventSender,
    private val startEventResponseHandler: StartEventResponseHandler,
    private val systemParamsProvider: DeviceParamsProvider,
    private val foregroundRunnableFactory: ActivityExecutorPair,
    private val dataHolder: AnalyticsDataHolder,
    private val startOptions: PrivacyProvider
) {

    /**
     * Plugin, AGP and Gradle versions, data-holder fields and the advertising-id flag are set on
     * the calling thread; everything else is added on ioExecutorService.
     */
    fun sendStart() {
        val sdkStartEvent = eventFactory.createEvent(AnalyticsEventType.SDK_START)
        with(sdkStartEvent.params) {
            put("fairbid_sdk_plugin_version", FairBid.getSdkPluginVersion())
            put("agp_version", FairBid.getAgpVersion())
            put("gradle_version", Utils.getGradleVersion())
            AnalyticsEventUtils.addDataHolderParams(sdkStartEvent, dataHolder)
            put("advertising_id_disabled", startOptions.isAdvertisingIdDisabled)
        }
        ioExecutorService.execute {
            scheduleStartEvent(sdkStartEvent)
        }
    }

    /**
     * Builds the same base parameters as sendStart; the status code and message are attached later
     * on the executor.
     */
    fun sendStartFailure(code: Int, message: String?) {
        val startFailEvent = eventFactory.createEvent(AnalyticsEventType.SDK_START_FAIL)
        with(startFailEvent.params) {
            put("fairbid_sdk_plugin_version", FairBid.getSdkPluginVersion())
            put("agp_version", FairBid.getAgpVersion())
            put("gradle_version", Utils.getGradleVersion())
            AnalyticsEventUtils.addDataHolderParams(startFailEvent, dataHolder)
            put("advertising_id_disabled", startOptions.isAdvertisingIdDisabled)
        }

        ioExecutorService.execute {
            prepareStartFailEvent(startFailEvent, code, message)
        }
    }

    private fun scheduleStartEvent(event: AnalyticsEvent) {
        systemParamsProvider.getSystemParams()?.let {
            event.params.putAll(it)
        }
        // Any framework name other than "native" must appear in FrameworkType.byName. If it does
        // not, IllegalArgumentException is thrown inside the executor task and the event is never
        // scheduled. A missing plugin version becomes "unknown".
        Framework.framework
            ?.takeIf { it != "native" }
            ?.let {
                event.framework = FrameworkInfo(
                    kind = FrameworkType.byName[it] ?: throw IllegalArgumentException(it),
                    version = Framework.frameworkVersion,
                    pluginVersion = Framework.pluginVersion ?: "unknown"
                )
            }
        // Session info is attached only when this reporter serves the FAIRBID module.
        if (module === AdNetworkType.FAIRBID) {
            event.sessionInfo = SdkHolder.instance.sessionInfoProvider.value.provide()
        }
        val foregroundRunnable = ForegroundRunnable(
            Runnable {
                sendStartEvent(event)
            },
            foregroundRunnableFactory.contextReference.activityProvider,
            foregroundRunnableFactory.executor
        )
        val retryingTask = RetryingTask(foregroundRunnable, ioExecutorService) {
        }
        // The task is registered with the shared handler before it runs, so a response to the
        // first send can already reach it.
        startEventResponseHandler.callbacks.add(retryingTask)
        // A zero delay queues the first attempt right away, and the task's own monitor is held
        // while it is scheduled.
        synchronized(retryingTask) {
            retryingTask.schedule(0, TimeUnit.SECONDS)
        }
    }

    private fun sendStartEvent(event: AnalyticsEvent) {
        eventSender.sendEvent(event, startEventResponseHandler)
    }

    private fun prepareStartFailEvent(event: AnalyticsEvent, code: Int, errorMessage: String?) {
        systemParamsProvider.getSystemParams()?.let {
            event.params.putAll(it)
        }

        Framework.framework
            ?.takeIf { it != "native" }
            ?.let {
                event.framework = FrameworkInfo(
                    kind = FrameworkType.byName[it] ?: throw IllegalArgumentException(it),
                    version = Framework.frameworkVersion,
                    pluginVersion = Framework.pluginVersion ?: "unknown"
                )
            }
        // status_code is always set. error_message is set only when the message is non-null and
        // non-empty, so an empty string is dropped.
        event.params["status_code"] = code
        if (!errorMessage.isNullOrEmpty()) {
            event.params["error_message"] = errorMessage
        }
        if (module === AdNetworkType.FAIRBID) {
            event.sessionInfo = SdkHolder.instance.sessionInfoProvider.value.provide()
        }
        // A new EventContext keyed by this event's header id keeps failure responses apart from
        // start responses, which go to startEventResponseHandler.
        val context = EventContext(event.header.id)
        val foregroundRunnable = ForegroundRunnable(
            Runnable {
                sendStartFailEvent(event, context)
            },
            foregroundRunnableFactory.contextReference.activityProvider,
            foregroundRunnableFactory.executor
        )
        val retryingTask = RetryingTask(foregroundRunnable, ioExecutorService) {
        }
        // As with the start event, the callback is added before scheduling.
        context.callbacks.add(retryingTask)
        synchronized(retryingTask) {
            retryingTask.schedule(0, TimeUnit.SECONDS)
        }
    }

    private fun sendStartFailEvent(
        event: AnalyticsEvent,
        context: EventContext
    ) {
        eventSender.sendEvent(event, context)
    }
}
