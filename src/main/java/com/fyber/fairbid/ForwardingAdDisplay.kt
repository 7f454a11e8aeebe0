/*
 * Relays a network-level ad display into this display. Once bindNetworkDisplay runs, the network
 * side's displayed, close, reward and billable-impression futures are forwarded onto this object's
 * own futures, and its display and click event streams are bound to this object's streams, all
 * using the given executor. Before binding, the waiting check reports false and billable
 * impressions report as unsupported.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.EventStream

import java.util.concurrent.ScheduledThreadPoolExecutor

internal class ForwardingAdDisplay : AdDisplay(AdDisplay.newBuilder()) {

    var waitingCheck: (() -> Boolean)? = null
    var billableImpressionSupported = false

    fun bindNetworkDisplay(
        networkAdDisplay: AdDisplay,
        executorService: ScheduledThreadPoolExecutor
    ) {
        // Read once at bind time, unlike the waiting check below.
        this.billableImpressionSupported = networkAdDisplay.supportsBillableImpressionCallback()
        // Kept as a lambda so each isWaitingForActivity call queries the network display at that
        // moment rather than at bind time.
        this.waitingCheck = { networkAdDisplay.isWaitingForActivity() }
        FutureUtils.forward(
            networkAdDisplay.adDisplayedListener,
            this.adDisplayedListener,
            executorService
        )
        EventStream.bind(
            networkAdDisplay.displayEventStream,
            this.displayEventStream,
            executorService
        )
        EventStream.bind(
            networkAdDisplay.clickEventStream,
            this.clickEventStream,
            executorService
        )
        FutureUtils.forward(
            networkAdDisplay.closeListener,
            this.closeListener,
            executorService
        )
        FutureUtils.forward(
            networkAdDisplay.rewardListener,
            this.rewardListener,
            executorService
        )
        FutureUtils.forward(
            networkAdDisplay.billableImpressionListener,
            this.billableImpressionListener,
            executorService
        )
    }

    override fun isWaitingForActivity(): Boolean {
        // Null until bound, so an unbound display answers false.
        return waitingCheck?.invoke() ?: false
    }

    override fun supportsBillableImpressionCallback() = billableImpressionSupported
}
