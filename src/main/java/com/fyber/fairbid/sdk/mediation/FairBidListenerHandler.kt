/*
 * Receives the results of mediation and adapter startup, records analytics events for them, and
 * forwards them to the app's listeners on the thread of the given Handler. It holds two listeners:
 * a FairBidListener, stored through the FairBidListenerProperty delegate, for whether mediation as
 * a whole started, and a MediationStartedListener for each network's result. The FYBERMARKETPLACE
 * network is tracked in analytics but is never reported to the per-network listener. A mediation
 * failure is forwarded at most once per instance. Each reporting method casts the reporter to
 * MediationEventReporter, so it must be one.
 */
package com.fyber.fairbid.sdk.mediation

import android.os.Handler

import com.fyber.fairbid.AnalyticsEventType
import com.fyber.fairbid.AnalyticsReporter2
import com.fyber.fairbid.EventDispatchHelper
import com.fyber.fairbid.FairBidListenerHolder
import com.fyber.fairbid.FairBidListenerProperty
import com.fyber.fairbid.MediationEventReporter
import com.fyber.fairbid.NetworkNameInfo
import com.fyber.fairbid.StartFailureReason
import com.fyber.fairbid.ads.FairBidListener
import com.fyber.fairbid.ads.mediation.MediatedNetwork
import com.fyber.fairbid.ads.mediation.MediationStartedListener
import com.fyber.fairbid.ads.mediation.renamedNetworks
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter

import java.util.concurrent.atomic.AtomicBoolean

internal class FairBidListenerHandler(
    private val mainHandler: Handler,
    private val reporter: AnalyticsReporter2
) : FairBidListenerHolder {

    private var mediationStartedListener: MediationStartedListener? = null

    /**
     * The property is built with this holder as its owner, and fairBidListener below reads and
     * writes through it.
     */
    private val fairBidListenerProperty: FairBidListenerProperty = FairBidListenerProperty(this)

    override var fairBidListener by fairBidListenerProperty

    override var listener: MediationStartedListener?
        get() = mediationStartedListener
        set(value) {
            mediationStartedListener = value
        }

    /**
     * Set by the first onMediationFailedToStart call and never cleared, so later failures on this
     * instance are dropped.
     */
    private val failureReported = AtomicBoolean(false)

    /**
     * Takes a bare network name instead of an adapter; the failure is tracked before the
     * marketplace check, so analytics records marketplace failures too.
     */
    fun onAdapterFailedToStart(network: String, reason: StartFailureReason) {
        (reporter as MediationEventReporter).trackAdapterStartFailure(network, reason)

        if (Network.FYBERMARKETPLACE.canonicalName.equals(network, ignoreCase = true)) {
            return
        }

        // The listener is read here on the calling thread and captured, so a listener replaced
        // before the posted task runs still receives this callback.
        listener?.let { listener ->
            mainHandler.post {
                notifyNetworkFailedToStart(listener, network, reason)
            }
        }
    }

    fun onAdapterStarted(adapter: NetworkAdapter) {
        val eventReporter = reporter as MediationEventReporter
        // Records ADAPTER_START_SUCCESS tagged with the adapter's canonical name before any
        // listener is notified.
        val event = eventReporter.eventFactory.createEvent(AnalyticsEventType.ADAPTER_START_SUCCESS)
        event.networkInfo = NetworkNameInfo(adapter.canonicalName)
        EventDispatchHelper.dispatch(eventReporter.eventSender, event, "event", event, false)

        if (Network.FYBERMARKETPLACE.canonicalName.equals(adapter.canonicalName, ignoreCase = true)) {
            return
        }

        listener?.let { listener ->
            mainHandler.post {
                notifyNetworkStarted(listener, adapter)
            }
        }
    }

    /**
     * Only records an ADAPTER_START_TIMEOUT event with the timeout under "start_timeout"; no
     * listener is notified here.
     */
    fun onAdapterTakingTooLongToStart(adapter: NetworkAdapter, startTimeout: Long) {
        val eventReporter = reporter as MediationEventReporter
        val event = eventReporter.eventFactory.createEvent(AnalyticsEventType.ADAPTER_START_TIMEOUT)
        event.networkInfo = NetworkNameInfo(adapter.canonicalName)
        event.customData["start_timeout"] = startTimeout
        EventDispatchHelper.dispatch(eventReporter.eventSender, event, "event", event, false)
    }

    /**
     * Callback method which sends the invocation of onMediationFailedToStart.
     *
     * @param errorMessage String describing the error.
     * @param errorCode    the error code.
     */
    fun onMediationFailedToStart(errorMessage: String, errorCode: Int) {
        // compareAndSet succeeds only while the flag is false, so when failures race only one
        // thread posts; the flag is set even when no FairBidListener is present, so a listener
        // registered later never hears of this failure.
        if (failureReported.compareAndSet(false, true)) {
            fairBidListener?.let { listener ->
                mainHandler.post {
                    notifyMediationFailedToStart(listener, errorMessage, errorCode)
                }
            }
        }
    }

    /**
     * Callback method which sends the invocation of onMediationStarted.
     */
    fun onMediationStarted() {
        // There is no guard here, so each call posts a new mediationStarted callback.
        fairBidListener?.let { listener ->
            mainHandler.post {
                notifyMediationStarted(listener)
            }
        }
    }

    fun onAdapterFailedToStart(adapter: NetworkAdapter, reason: StartFailureReason) {
        (reporter as MediationEventReporter).trackAdapterStartFailure(adapter.canonicalName, reason)

        if (Network.FYBERMARKETPLACE.canonicalName.equals(adapter.canonicalName, ignoreCase = true)) {
            return
        }

        listener?.let { listener ->
            val version = if (adapter.isOnBoard) adapter.marketingVersion else null
            mainHandler.post {
                notifyAdapterFailedToStart(listener, adapter, version, reason)
            }
        }
    }

    /**
     * Small helpers that build MediatedNetwork values and call the listener; they run inside the
     * tasks posted to mainHandler.
     */
    companion object {
        private fun notifyMediationStarted(listener: FairBidListener) =
            listener.mediationStarted()

        private fun notifyMediationFailedToStart(listener: FairBidListener, errorMessage: String, errorCode: Int) =
            listener.mediationFailedToStart(errorMessage, errorCode)

        private fun notifyAdapterFailedToStart(listener: MediationStartedListener, adapter: NetworkAdapter, version: String?, reason: StartFailureReason) =
            listener.onNetworkFailedToStart(
                MediatedNetwork(adapter.marketingName, version),
                reason.description
            )

        private fun notifyNetworkStarted(listener: MediationStartedListener, adapter: NetworkAdapter) =
            listener.onNetworkStarted(MediatedNetwork(adapter.marketingName, adapter.marketingVersion))

        /**
         * The raw network name goes through renamedNetworks before being shown to the app, and the
         * version is always null because only a name is known.
         */
        private fun notifyNetworkFailedToStart(listener: MediationStartedListener, network: String, reason: StartFailureReason) =
            listener.onNetworkFailedToStart(MediatedNetwork(renamedNetworks(network), null), reason.description)
    }
}
