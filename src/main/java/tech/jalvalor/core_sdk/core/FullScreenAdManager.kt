package tech.jalvalor.core_sdk.core

import android.app.Activity
import `j$`.util.DesugarCollections
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

object FullScreenAdManager {
    private val fullScreenAdReturnedIds = DesugarCollections.synchronizedMap(mutableMapOf<String, Boolean>())
    private val fullScreenAdCounters =  DesugarCollections.synchronizedMap(mutableMapOf<String, Int>())

    fun loadFullScreenAd(
        floorPrice: Double,
        adRequestId: String,
        loadAndCacheAd: () -> Unit,
        loadAndReturnAd: (CachedAd2) -> Unit,
        function: (String) -> Unit,
        adUnitInfo: AdSize,
        adListener: CrackleAdListener?
    ) {
        try {
            // Check if an ad is already fetched
            val testLoadCacheCallBack = CacheLoadCallback(
                floorPrice = floorPrice,
                adUnitId = adRequestId,
                loadAd = loadAndCacheAd,
                showCachedAd = loadAndReturnAd,
                sendNoFill = function,
                adSize = adUnitInfo,
                adListener = adListener
            )

            fetchCachedAds(
                adSize = adUnitInfo,
                price = floorPrice,
                function = testLoadCacheCallBack
            )

        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                error = e.stackTraceToString(), code = "LOAD_AD_FULL_SCREEN_EXCEPTION"
            )
        }
    }

    fun showFullScreenAd(
        activity: Activity,
        cachedAd: CachedAd2?,
        adUnitInfo: AdSize,
        floorPrice: Double,
        adListener: CrackleAdListener?,
        loadAndCacheAd: () -> Unit,
        function: (SSP, CachedAd2) -> Unit
    ) {
        try {
            // No ad given: pick one from the cache
            if (cachedAd == null) {
                val showCachedAdCallback = CachedAdShowCallback(
                    adSize = adUnitInfo,
                    activity = activity,
                    floorPrice = floorPrice,
                    adListener = adListener,
                    loadAd = loadAndCacheAd,
                    onSspReady = function
                )

                fetchCachedAds(
                    adSize = adUnitInfo,
                    price = floorPrice,
                    function = showCachedAdCallback
                )

                return
            }

            val ssp =
                synchronized(Utils.sspMap) {
                    Utils.sspMap[cachedAd.adUnitId]
                } ?: return adListener?.onAdFailedToShow(AdErrors.internalError)
                ?: return // exit the function if ssp not found

            function(ssp, cachedAd)

        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                error = e.stackTraceToString(), code = "SHOW_AD_FULL_SCREEN_EXCEPTION"
            )
        }
    }

    private fun fetchCachedAds(adSize: AdSize, price: Double, function: (Int, CachedAd2?) -> Unit) {
        try {
            synchronized(Utils.cacheAd) {

                val ads = Utils.cacheAd.filter {
                    it.adSize.width == adSize.width &&
                            it.adSize.height == adSize.height &&
                            (it.bannerData.eCpm >= price) &&
                            it.timeout > System.currentTimeMillis()
                }

                if (ads.isEmpty()) {
                    val ads2 = Utils.cacheAd.filter {
                        it.adSize.width == adSize.width &&
                                (it.bannerData.eCpm >= price) &&
                                it.timeout > System.currentTimeMillis()
                    }

                    function(ads2.size, ads2.firstOrNull())
                    return
                }

                function(ads.size, ads.firstOrNull())
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                error = e.stackTraceToString(), code = "AD_CACHE_LIST_EXCEPTION"
            )
        }
    }

    fun markAdAsReturned(requestId: String): Boolean {
        return try {
            synchronized(fullScreenAdReturnedIds) {
                try {
                    fullScreenAdReturnedIds.entries.removeAll(StaleEntryPredicate.instance)
                } catch (e: Throwable) {
                    ErrorReporter.logErrorWithDefaults(
                        error = e.stackTraceToString(), code = "IS_FULL_SCREEN_AD_EXCEPTION"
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
                error = e.stackTraceToString(), code = "IS_FULL_SCREEN_AD_OUT_EXCEPTION"
            )
            return false
        }
    }

    fun incrementCounter(adUnitId: String) {
        try {
            synchronized(fullScreenAdCounters) {
                fullScreenAdCounters[adUnitId] = ((fullScreenAdCounters[adUnitId] ?: 0) + 1)
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                error = e.stackTraceToString(), code = "incrementCounter_EXCEPTION"
            )
        }
    }

    fun decrementCounter(adUnitId: String): Int {
        return try {
            synchronized(fullScreenAdCounters) {
                val updated = ((fullScreenAdCounters[adUnitId] ?: 0) - 1).coerceAtLeast(0)
                fullScreenAdCounters[adUnitId] = updated
                updated
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                error = e.stackTraceToString(), code = "decrementCounter_EXCEPTION"
            )
            return 0
        }
    }
}
