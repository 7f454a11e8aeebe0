/*
 * Caps how many impressions an ad unit or in-house bid may show within a sliding time window,
 * keeping per-id impression timestamps in the shared capStore. The record methods append the
 * current time to the entry whose name matches the id, creating the entry on first use. The check
 * methods first drop timestamps older than the window and then compare the remaining count with
 * maxImpressions. The store is locked while finding or adding an entry, and each entry is locked
 * while its list changes. Exceptions are logged and never rethrown to callers.
 */
package tech.jalvalor.core_sdk.core

import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

object FrequencyCapper {
    var capStore: ItemList2 = ItemList2()

    /**
     * Clears the flag before running cacheFunc, so a later capped check can schedule the delayed
     * retry again.
     */
    private fun resetRequestFlag(
        isAdRequestInitiated: AtomicBoolean,
        cacheFunc: () -> Unit
    ) {
        isAdRequestInitiated.set(false)
        cacheFunc()
    }

    fun recordAdImpression(adUnitInfo: AdUnitInfo) {
        // A negative maxImpressions means uncapped, so no history is kept for such units.
        if (adUnitInfo.maxImpressions < 0) return

        val now = System.currentTimeMillis()
        try {
            // The lookup and the insert share one lock on the store, so two concurrent first
            // impressions cannot add two records for the same id.
            synchronized(capStore) {
                capStore.items.firstOrNull { it.name == adUnitInfo.adUnitId }
                    ?.let { rec -> synchronized(rec) { rec.ids?.add(now) } } ?: capStore.items.add(LongListRecord(adUnitInfo.adUnitId, mutableListOf(now)))
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "UPDATE_FREQ_CAP_EXCEPTION",
            )
        }
    }

    /**
     * Runs func when the unit is uncapped, under its cap, or when the check itself throws. At or
     * over the cap it skips func and, only if isError is set, reports frequencyCappingReached to
     * whichever listeners are non-null.
     */
    fun checkFrequencyCap(
        adUnitInfo: AdUnitInfo,
        adViewListener: CrackleAdViewAdListener?,
        adListener: CrackleAdListener?,
        isError: Boolean,
        isAdRequestInitiated: AtomicBoolean,
        cacheFunc: () -> Unit,
        func: () -> Unit
    ) {
        try {
            if (adUnitInfo.maxImpressions < 0) {
                func()
                return
            }

            val now = System.currentTimeMillis()
            val windowMs = adUnitInfo.windowSeconds * 1000L
            val frequency = synchronized(capStore) { capStore.items.firstOrNull { it.name == adUnitInfo.adUnitId } }
            frequency?.let { freq ->
                synchronized(freq) {
                    freq.ids!!.removeAll {
                        now - it > windowMs
                    }
                }
            }
            if ((frequency?.ids?.size ?: 0) >= adUnitInfo.maxImpressions) {
                var ts = frequency?.ids?.firstOrNull() ?: now
                // Example: with a 60 s window and an oldest impression 45,000 ms ago, the delay is
                // 60,000 − 45,000 = 15,000 ms, the moment that impression expires.
                ts = windowMs - (now - ts)
                // Retry caching once the oldest impression leaves the window
                if (ApiCache.isCacheFull(adUnitInfo) && isAdRequestInitiated.compareAndSet(false, true)) {
                    // compareAndSet lets only one retry be pending per flag until resetRequestFlag
                    // clears it.
                    ApiCache.handler.postDelayed({ resetRequestFlag(isAdRequestInitiated, cacheFunc) }, ts)
                }
                if (isError) {
                    adViewListener?.onAdFailedToLoad(AdErrors.frequencyCappingReached)
                    adListener?.onAdFailedToLoad(AdErrors.frequencyCappingReached)
                }
            } else {
                func()
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "CHECK_FREQ_CAP_EXCEPTION",
            )
            func()
        }
    }

     /**
      * Returns true only when the id has reached its cap; only -1 disables the cap here, and a
      * thrown exception yields false.
      */
     fun isInHouseFrequencyCapped(inHouseInfo: BidInfo):Boolean{
        return try {
            val now = System.currentTimeMillis()
            val windowMs = inHouseInfo.windowSeconds * 1000L
            val frequency = synchronized(capStore) { capStore.items.firstOrNull { it.name == inHouseInfo.adUnitId } }
            frequency?.let { freq ->
                synchronized(freq) {
                    freq.ids!!.removeAll {
                        now - it > windowMs
                    }
                }
            }
            if (inHouseInfo.maxImpressions != -1 &&
                (frequency?.ids?.size ?: 0) >= inHouseInfo.maxImpressions
            ) {
                return true
            }else
                return false
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "CHECK_IN_HOUSE_FREQ_CAP_EXCEPTION",
            )
            return false
        }
    }

    /**
     * Unlike recordAdImpression, this records every impression whatever maxImpressions is.
     */
    fun recordInHouseImpression(inHouseInfo: BidInfo) {
        val now = System.currentTimeMillis()
        try {
            synchronized(capStore){
                capStore.items.firstOrNull { it.name == inHouseInfo.adUnitId }?.let { rec -> synchronized(rec) { rec.ids?.add(now) } } ?: capStore.items.add(
                    LongListRecord(
                        inHouseInfo.adUnitId, mutableListOf(now)
                    )
                )
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "IN_HOUSE_FREQ_CAP_EXCEPTION"
            )
        }
    }
}
