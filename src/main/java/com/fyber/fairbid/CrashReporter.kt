/*
 * Turns an uncaught exception into an UNCAUGHT_EXCEPTION analytics event and sends it. report
 * checks a preference switch, then builds the event with exception, privacy, app, install and
 * framework data. When neither FairBid nor the Offer Wall is started, the event is only passed to
 * crashReportUtils. Otherwise it goes through eventSender, with a RetryingSuccessTask and a
 * ReportFinishCallback on a private single-thread executor. If an adapter pool with a pending
 * adapter future is given, sending waits until the adapters and their status are ready, so
 * attachNetworks can fill in the network list first.
 */
package com.fyber.fairbid

import com.fyber.FairBid
import com.fyber.fairbid.ads.OfferWall
import com.fyber.fairbid.ads.OfferWallStartOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.adapter.AdapterPool
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Reports uncaught exceptions as crash events.
 */
internal class CrashReporter(
    val crashEventFactoryProvider: CrashEventFactoryProvider,
    val eventSender: EventSender,
    val dataHolder: DataHolder,
    val crashReportUtils: CrashReportUtils,
    val odtHandler: OdtRequestSender
) : CrashEventReporter {
    /**
     * These optional fields are read at report time: fairBidDeviceInfo and offerWallParamsProvider
     * choose the network type and the app id params, and report throws if both are null.
     */
    var installMetrics: InstallMetricsManager? = null
    var privacyConfig: PrivacyConfig? = null
    var offerWallStartOptions: OfferWallStartOptions? = null
    var fairBidDeviceInfo: FairBidDeviceInfo? = null
    var offerWallParamsProvider: OfferWallParamsProvider? = null

    override fun report(
        exception: Throwable,
        pool: AdapterPool?,
        wasWrappedRunnable: Boolean,
        afterSent: Runnable?
    ) {
        // A missing "should_report" key reads as true, so reporting goes ahead unless the key is
        // explicitly set to false.
        val prefs = crashReportUtils.sharedPreferences
        // report according to the preference key value
        if (!prefs.getBoolean("should_report", true)) {
            Logger.debug("Reporting 2999 event is not allowed; skipping\u2026")
            return
        }

        val event = crashEventFactoryProvider.let {
            // FAIRBID wins when both device info and an Offer Wall provider are set; with neither,
            // the exception escapes report and nothing is recorded or sent.
            val adNetworkType = when {
                null != fairBidDeviceInfo -> AdNetworkType.FAIRBID
                null != offerWallParamsProvider -> AdNetworkType.OFFERWALL
                else -> throw IllegalArgumentException(
                    "This should never happen\u2122. Either FairBid or Offer Wall has to be running at this point."
                )
            }
            EventFactory(
                it.context, adNetworkType, it.dataHolder,
                it.clockHelper, it.trackingIds, it.fairBidTrackingIds,
                it.userSessionManager, it.backgroundSignal
            ).createEvent(EventType.UNCAUGHT_EXCEPTION)
        }.apply {
            params["fairbid_sdk_plugin_version"] = FairBid.getSdkPluginVersion()
            params["agp_version"] = FairBid.getAgpVersion()
            params["gradle_version"] = Utils.getGradleVersion()
            putSoomlaIntegrated(dataHolder)
        }

        with(event.params) {
            // privacyConfig takes priority and its flag is inverted; for example,
            // advertisingIdEnabled = true stores false. Without it, the Offer Wall option is used,
            // and with neither the value is null.
            put(
                "advertising_id_disabled",
                privacyConfig?.let { !it.advertisingIdEnabled }
                    ?: offerWallStartOptions?.isAdvertisingIdDisabled
            )

            put("exception_name", exception.javaClass.name)
            put("exception_reason", exception.localizedMessage)
            // The full stack trace is printed into an in-memory buffer so it can be stored as one
            // string param.
            val stringWriter = StringWriter()
            val printWriter = PrintWriter(stringWriter)
            exception.printStackTrace(printWriter)
            put("exception_stack_trace", stringWriter.buffer.toString())

            put("wrapped_runnable", wasWrappedRunnable)

            // This stays null unless attachNetworks later finds a non-empty network list.
            put("networks", null) //initially, networks are unknown

            put("one_dtid_retrieved", OdtIdProvider.instance.getOdtId().isNotEmpty())

            // Any timestamp other than -1 counts as a request having been made.
            put(
                "one_dtid_requested",
                odtHandler.requestTimestamp.get() != -1L
            )
        }

        // the Offer Wall's "app_id" is reported as "app_id_ofw"
        val offerWallParams = offerWallParamsProvider?.buildParams()?.mapKeys {
            // With no provider, the fallback map still adds "app_id_ofw" with a null value, so the
            // key is always present.
            if (it.key == "app_id") "app_id_ofw" else it.key
        } ?: mapOf<String, Any?>("app_id_ofw" to null)

        // Device info params are put after the Offer Wall params, so they overwrite matching keys;
        // with no device info, "app_id" is set to null.
        val params = offerWallParams.toMutableMap().apply {
            val deviceInfo = fairBidDeviceInfo
            if (deviceInfo != null) {
                putAll(deviceInfo.getParams())
            } else {
                put("app_id", null)
            }
        }

        // putAll overwrites any earlier event param that has the same key.
        event.params.putAll(params)

        //attach install metrics data, if available
        installMetrics?.also {
            event.installMetrics = it.collectMetrics()
        }

        //attach framework specific data, if applicable
        Framework.framework?.also { rawFrameworkString ->
            if (rawFrameworkString != "native") {
                // Any framework name other than "native" that is not in valuesByName throws here
                // and aborts the report; a missing plugin version becomes "unknown".
                val framework = FrameworkType.valuesByName[rawFrameworkString] ?: throw IllegalArgumentException(rawFrameworkString)
                val frameworkVersion = Framework.frameworkVersion
                val pluginVersion = Framework.pluginVersion ?: "unknown"
                val frameworkInfo = FrameworkInfo(framework, frameworkVersion, pluginVersion)
                event.frameworkInfo = frameworkInfo
            }
        }

        // With neither SDK started, the event is only handed to crashReportUtils, and afterSent
        // runs synchronously on this thread; no executor or network send is used.
        if (!FairBid.isStarted() && !OfferWall.isStarted()) {
            crashReportUtils.report(event)
            afterSent?.run()
            return
        }

        // A separate context with the same id collects the callbacks that react to the send's
        // response.
        val networksEventContext = EventContext(event.eventContext.id)

        // Each run of this task records the event locally again and posts it, with
        // networksEventContext as the response handler.
        val sendEventTask = Runnable {
            crashReportUtils.report(event)
            eventSender.sendEvent(event, networksEventContext)
        }

        // A new single-thread executor is made for each report; the retry task, the finish
        // callback and the pool listeners all run on it.
        val executorService = Executors.newSingleThreadScheduledExecutor()

        val retryingSuccessTask = RetryingSuccessTask(sendEventTask, executorService) {}

        // The retry task is added before the finish callback, so the callbacks run in that order.
        networksEventContext.callbacks.add(retryingSuccessTask)

        val finishCallback = ReportFinishCallback(this, afterSent, executorService)
        networksEventContext.callbacks.add(finishCallback)

        // With a pending adapter future, sending is deferred to attachNetworks and report returns
        // at once; otherwise the event is sent now without network data.
        if (null != pool) {
            val adaptersFuture = pool.adaptersFuture
            if (null != adaptersFuture) {
                adaptersFuture.addListener(
                    SettableFuture.Listener { adapters, _ ->
                        val adapterStatusProvider = SdkHolder.instance.adapterStatusProvider
                        adapterStatusProvider.getReady().addListener(
                            Runnable {
                                attachNetworks(adapters, adapterStatusProvider, event, retryingSuccessTask)
                            },
                            executorService
                        )
                    }, executorService
                )
                return
            }
        }

        // Both this path and attachNetworks lock on retryingSuccessTask before running it with
        // zero delay.
        synchronized(retryingSuccessTask) {
            retryingSuccessTask.run(0L, TimeUnit.SECONDS)
        }
    }

    companion object {
        /**
         * Fills in the "networks" param from the adapter list and its readiness status, then
         * starts the send.
         */
        private fun attachNetworks(
            adapters: List<AdapterWaterfallItem>,
            adapterStatusProvider: AdapterStatusProvider,
            eventToSend: AnalyticsEvent,
            retryingSuccessTask: RetryingSuccessTask
        ) {
            val networks = NetworkReportUtils.createNetworkInfos(adapters, adapterStatusProvider, true)
            // An empty result leaves "networks" null, as set earlier.
            if (networks.isNotEmpty()) {
                val networkInfos = networks.map { it.toNetworkInfo() }
                eventToSend.params["networks"] = networkInfos
            }

            synchronized(retryingSuccessTask) {
                retryingSuccessTask.run(0L, TimeUnit.SECONDS)
            }
        }
    }
}
