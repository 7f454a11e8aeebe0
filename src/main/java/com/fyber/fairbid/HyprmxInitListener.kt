package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.mediation.adapter.hyprmx.HyprmxAdapter
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.InitResult

internal class HyprmxInitListener(private val adapter: HyprmxAdapter): HyprMXIf.HyprMXInitializationListener {
    /**
     * Marks the adapter started whatever the InitResult reports, since result is never inspected.
     */
    override fun onInitialized(result: InitResult) {
        Logger.info("HyprmxAdapter - HyprMX SDK initialization complete")
        adapter.adapterStarted.set(true)
    }
}
