/*
 * Coordinates cached full-screen ads. Loading and showing both go through fetchCachedAds, which
 * filters Utils.cacheAd under its lock and calls a callback with the match count and the first
 * match. loadFullScreenAd wraps the caller's lambdas in a CacheLoadCallback. showFullScreenAd does
 * the same with a CachedAdShowCallback when no ad is given; otherwise it resolves the ad's SSP
 * from Utils.sspMap and passes both to its callback. Two synchronized maps hold shared state: the
 * request ids already returned and per-ad-unit counters. Every public method catches Throwable and
 * reports it through ErrorReporter under its own tag.
 */
package tech.jalvalor.core_sdk.core

import android.app.Activity
import java.util.Collections
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

object FullScreenAdManager {
    /**
     * Maps a request id to true. Entries matching StaleEntryPredicate are pruned on each
     * markAdAsReturned call.
     */
    internal val fullScreenAdReturnedIds = Collections.synchronizedMap(mutableMapOf<String, Boolean>())
    /**
     * Holds a count per ad unit id, which decrementCounter keeps at zero or above.
     */
    private val fullScreenAdCounters =  Collections.synchronizedMap(mutableMapOf<String, Int>())

    fun loadFullScreenAd(
        floorPrice: Double,
        adRequestId: String,
        loadAndCacheAd: () -> Unit,
        loadAndReturnAd: (CachedAd2) -> Unit,
        function: (String) -> Unit,
        adUnitInfo: AdUnitInfo,
        adListener: CrackleAdListener?
    ) {
        try {
            // Check if an ad is already fetched
            val cacheLoadCallback = CacheLoadCallback(
                minCpm = floorPrice,
                cacheKey = adRequestId,
                onDone = loadAndCacheAd,
                onUse = loadAndReturnAd,
                onMiss = function,
                request = adUnitInfo,
                listener = adListener
            )

            // The callback runs synchronously while the Utils.cacheAd lock is held, so its work
            // blocks other access to the cache.
            fetchCachedAds(
                adSize = adUnitInfo,
                price = floorPrice,
                function = cacheLoadCallback
            )

        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(), "LOAD_AD_FULL_SCREEN_EXCEPTION"
            )
        }
    }

    fun showFullScreenAd(
        activity: Activity,
        cachedAd: CachedAd2?,
        adUnitInfo: AdUnitInfo,
        floorPrice: Double,
        adListener: CrackleAdListener?,
        loadAndCacheAd: () -> Unit,
        function: (SSP, CachedAd2) -> Unit
    ) {
        try {
            // No ad given: pick one from the cache
            if (cachedAd == null) {
                val showCachedAdCallback = CachedAdShowCallback(
                    adConfig = adUnitInfo,
                    activity = activity,
                    price = floorPrice,
                    adListener = adListener,
                    onLimitReached = loadAndCacheAd,
                    onLoaded = function
                )

                fetchCachedAds(
                    adSize = adUnitInfo,
                    price = floorPrice,
                    function = showCachedAdCallback
                )

                return
            }

            // If the ad's SSP is not registered, the call ends without invoking function. When a
            // listener exists, it first receives AdErrors.internalError.
            val ssp =
                synchronized(Utils.sspMap) {
                    Utils.sspMap[cachedAd.sspName]
                } ?: return adListener?.onAdFailedToShow(AdErrors.internalError)
                ?: return // exit the function if ssp not found

            function(ssp, cachedAd)

        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(), "SHOW_AD_FULL_SCREEN_EXCEPTION"
            )
        }
    }

    internal fun fetchCachedAds(adSize: AdUnitInfo, price: Double, function: (Int, CachedAd2?) -> Unit) {
        try {
            synchronized(Utils.cacheAd) {

                // Expiry is compared to epoch milliseconds with a strict >, so an ad that expires
                // exactly now is excluded.
                val ads = Utils.cacheAd.filter {
                    it.adUnitInfo.format == adSize.format &&
                            it.adUnitInfo.adUnitId == adSize.adUnitId &&
                            (it.bid.eCpm >= price) &&
                            it.expiry > System.currentTimeMillis()
                }

                // The fallback drops the ad unit id match. With price 2.0, an own-unit ad at eCpm
                // 1.5 and another unit's same-format ad at 3.0, the callback gets (1, that other
                // ad). With nothing found, it gets (0, null).
                if (ads.isEmpty()) {
                    val sameFormatAds = Utils.cacheAd.filter {
                        it.adUnitInfo.format == adSize.format &&
                                (it.bid.eCpm >= price) &&
                                it.expiry > System.currentTimeMillis()
                    }

                    function(sameFormatAds.size, sameFormatAds.firstOrNull())
                    return
                }

                function(ads.size, ads.firstOrNull())
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(), "AD_CACHE_LIST_EXCEPTION"
            )
        }
    }

    /**
     * Returns true when requestId was already recorded. Otherwise it records the id and returns
     * false, so only the first call per id sees false. The check and the insert share one lock.
     */
    fun markAdAsReturned(requestId: String): Boolean {
        return try {
            synchronized(fullScreenAdReturnedIds) {
                try {
                    // A pruning failure is logged, but the check still proceeds.
                    fullScreenAdReturnedIds.entries.removeAll(StaleEntryPredicate)
                } catch (e: Throwable) {
                    ErrorReporter.logErrorWithDefaults(
                        e.stackTraceToString(), "IS_FULL_SCREEN_AD_EXCEPTION"
                    )
                }

                val alreadyReturned = requestId in fullScreenAdReturnedIds
                if (!alreadyReturned) {
                    fullScreenAdReturnedIds[requestId] = true
                }

                return alreadyReturned
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(), "IS_FULL_SCREEN_AD_OUT_EXCEPTION"
            )
            // On failure, the id counts as not returned.
            return false
        }
    }

    fun incrementCounter(adUnitId: String) {
        try {
            synchronized(fullScreenAdCounters) {
                // An absent key counts as 0, so the first call stores 1.
                fullScreenAdCounters[adUnitId] = ((fullScreenAdCounters[adUnitId] ?: 0) + 1)
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(), "incrementCounter_EXCEPTION"
            )
        }
    }

    fun decrementCounter(adUnitId: String): Int {
        return try {
            synchronized(fullScreenAdCounters) {
                // The value is floored at zero: 1 becomes 0, and 0 or an absent key stays 0 rather
                // than -1. The stored value is also returned.
                val updated = ((fullScreenAdCounters[adUnitId] ?: 0) - 1).coerceAtLeast(0)
                fullScreenAdCounters[adUnitId] = updated
                updated
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(), "decrementCounter_EXCEPTION"
            )
            return 0
        }
    }
}
