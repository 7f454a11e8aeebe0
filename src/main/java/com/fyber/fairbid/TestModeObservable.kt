/*
 * Tracks and pushes test-mode state for a single network in the test suite. On construction it
 * decides once whether test mode is allowed and registers its event receiver. syncTestMode applies
 * the stored test-mode choice to the adapter, then posts the adapter's current test-mode info on
 * the main-thread event bus.
 */
package com.fyber.fairbid

import android.os.Handler
import android.os.Message
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.Observable

internal class TestModeObservable(
    val adapterState: TestSuiteNetworkController,
    adapterStatus: AdapterStatus?
) : Observable() {
    var infoMessage: String? = null
    var testModeEnabled: Boolean = false

    val eventReceiver = TestModeEventReceiver(this)

    /**
     * Computed once: the status must be non-null, not excluded and plugin-compatible; later status
     * changes do not update it.
     */
    val testModeAllowed =
        null != adapterStatus && !adapterStatus.isExcluded && adapterStatus.isPluginCompatible()

    init {
        // The receiver is registered under message code 8, the same code that syncTestMode posts
        // with.
        EventBus.registerReceiver(8, eventReceiver)
    }

    fun syncTestMode() {
        if (testModeAllowed) {
            if (adapterState.networkAdapter.hasTestMode) {
                val networkAdapter: NetworkAdapter = adapterState.networkAdapter
                val testModeInfo = adapterState.testModeInfo
                // Test mode is turned on unless the stored info's second value is true; for
                // example, null info gives true and second == true gives false.
                networkAdapter.setTestModePersistently(testModeInfo == null || testModeInfo.second != true)
            }
            // The info is posted only once the adapter is initialized, and the stored copy is
            // refreshed first.
            if (adapterState.networkAdapter.hasTestMode && adapterState.networkAdapter.isInitialized()) {
                adapterState.testModeInfo = adapterState.networkAdapter.testModeInfo
                val eventBusMainThread: Handler = EventBus.eventBusMainThread
                val message: Message = eventBusMainThread.obtainMessage(8)
                message.obj = adapterState.networkAdapter.testModeInfo
                eventBusMainThread.sendMessage(message)
            }
        }
    }

    companion object {
        // Lets the event receiver flag a change, since setChanged() is protected
        @JvmStatic
        fun markChanged(observable: TestModeObservable) {
            observable.setChanged()
        }
    }
}
