/*
 * Tracks whether a test-suite placement can be shown and notifies java.util.Observable observers
 * only when that answer changes. Banner placements always count as available; for other ad types,
 * availability comes from the network adapter's isReady check for the placement's instance. The
 * class also posts placement state events, fetch failures and error messages as Messages to the
 * event bus main-thread Handler, each keyed by the placement's instance id.
 */
package com.fyber.fairbid

import android.os.Handler
import android.os.Message
import android.text.TextUtils

import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

import java.util.Observable

internal abstract class PlacementAvailabilityObservable(
    val placementData: InstanceMetadata,
    val availabilityChecker: TestSuiteNetworkController
) : Observable() {

    companion object {
        @JvmField
        val logger = SdkHolder.instance.logger()

        @JvmStatic
        fun postPlacementEvent(
            event: LineItemState,
            placement: InstanceMetadata
        ) {
            // The event is built and sent only when the bus has receivers for what-code 16;
            // otherwise it is dropped.
            if (EventBus.hasReceivers(16)) {
                val obj = WaterfallLineItemState(
                    event,
                    placement.adType,
                    placement.networkName,
                    placement.instanceId
                )
                val eventBusMainThread: Handler = EventBus.eventBusMainThread
                val busMessage: Message = eventBusMainThread.obtainMessage(16)
                busMessage.obj = obj
                eventBusMainThread.sendMessage(busMessage)
            }
        }
    }

    var pending = false
    var available = false
        private set

    /**
     * Because available starts false, a placement that is already ready triggers notifyObservers
     * during construction, before any observer can have been added.
     */
    init {
        refreshAvailability()
    }

    fun refreshAvailability() {
        val oldAvailable = available
        // Banners short-circuit to true without asking the adapter; other types pass the
        // shared-instance placement id to isReady.
        available = placementData.adType == Constants.AdType.BANNER ||
                availabilityChecker.networkAdapter.isReady(
                    placementData.adType,
                    placementData.instanceId,
                    availabilityChecker.placementIdProvider.placementForSharedInstances(placementData)
                )
        // Notifying only on a change means repeated refreshes with the same result stay silent.
        if (available != oldAvailable) {
            notifyObservers()
        }
    }

    /**
     * Observable.notifyObservers does nothing unless the changed flag is set, so setChanged must
     * run first on every call.
     */
    override fun notifyObservers() {
        setChanged()
        super.notifyObservers()
    }

    fun postFetchFailure(fetchFailure: FetchFailure) {
        val eventBusMainThread: Handler = EventBus.eventBusMainThread
        val busMessage: Message = eventBusMainThread.obtainMessage(9)
        // The receiver for what-code 9 gets a Pair of instance id and the FetchFailure.
        busMessage.obj = Pair(placementData.instanceId, fetchFailure)
        eventBusMainThread.sendMessage(busMessage)
    }

    fun postErrorMessage(errorMessage: String?) {
        // A null or empty message is replaced with "Unknown error", so receivers of what-code 11
        // never get a blank text.
        val message = if (TextUtils.isEmpty(errorMessage)) "Unknown error" else errorMessage
        val eventBusMainThread: Handler = EventBus.eventBusMainThread
        val busMessage: Message = eventBusMainThread.obtainMessage(11)
        busMessage.obj = Pair(placementData.instanceId, message)
        eventBusMainThread.sendMessage(busMessage)
    }
}
