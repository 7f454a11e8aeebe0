/*
 * Keeps one expiration timer per AuctionData in a concurrent map. A timer is made on first request
 * only when the auction has a positive expiry. It is registered with an ExpirationCallback that
 * holds this tracker and the auction.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor

internal class ExpirationTracker(
    private val executorService: ScheduledThreadPoolExecutor,
    private val clockHelper: Utils.ClockHelper
) {

    private val expirationTimers =
        ConcurrentHashMap<AuctionData, ExpirableObjectWrapper>()

    fun getOrCreateTimer(expirable: AuctionData): ExpirableObjectWrapper? {
        val existingTimer = expirationTimers[expirable]
        if (existingTimer == null) {
            val expiryMillis = expirable.expiryMillis()
            // A zero or negative expiry returns null and stores nothing, so such auctions are
            // never tracked and each call checks again.
            if (expiryMillis > 0) {
                val timer = ExpirableObjectWrapper(expirable, clockHelper, executorService)
                expirationTimers[expirable] = timer
                timer.addListener(ExpirationCallback(this, expirable))
                return timer
            }
            return null
        }
        return existingTimer
    }
}
