/*
 * Receives the HyprMX SDK's initialization callback, logs whether it succeeded and stores that
 * outcome in the adapter's adapterStarted.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.mediation.adapter.hyprmx.HyprmxAdapter
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.InitResult

internal class HyprmxInitListener(private val adapter: HyprmxAdapter): HyprMXIf.HyprMXInitializationListener {
    /**
     * Marks the adapter started only when the InitResult reports success.
     */
    override fun onInitialized(result: InitResult) {
        if (result.success) {
            Logger.info("HyprmxAdapter - HyprMX SDK initialization complete")
        } else {
            Logger.error("HyprmxAdapter - HyprMX SDK initialization failed: ${result.message}")
        }
        // Written on both outcomes, so a failed initialization leaves adapterStarted false.
        adapter.adapterStarted.set(result.success)
    }
}
