/*
 * Looks up cached ads in ApiCache.cacheAd while holding a lock on that list, and never removes
 * what it returns. getCachedAd prefers an exact ad unit match and falls back to any ad of the same
 * format. getCachedBannerAd adds a third pass that uses isNormalBannerCall, which reads a per-SSP
 * setting with a global default. Exceptions are logged to ErrorReporter and turned into null or
 * false.
 */
package tech.jalvalor.core_sdk.core

object AdCacheUtils {

    fun getCachedAd(adUnitInfo: AdUnitInfo, floor: Double): CachedAd? {
        return runCatching {
            synchronized(ApiCache.cacheAd) {
                // The first pass needs the same format and ad unit id, an eCpm of at least floor
                // and an expiry later than now; with floor 1.0, eCpm 1.0 passes and 0.99 does not.
                ApiCache.cacheAd.find {
                    it.adUnitInfo.format == adUnitInfo.format
                            && it.adUnitInfo.adUnitId == adUnitInfo.adUnitId
                            && it.bid.eCpm >= floor
                            && it.expiry > System.currentTimeMillis()
                } ?: ApiCache.cacheAd.find {
                    it.adUnitInfo.format == adUnitInfo.format
                            && it.bid.eCpm >= floor
                            && it.expiry > System.currentTimeMillis()
                }
            }
        }.onFailure {
            ErrorReporter.logErrorWithDefaults(
                it.stackTraceToString(),
                "getAdFromCacheList_EXCEPTION"
            )
        }.getOrNull()
    }

    fun getCachedBannerAd(adUnitInfo: AdUnitInfo, floor: Double, adFormat: AdFormat2): CachedAd? {
        return runCatching {
            getCachedAd(adUnitInfo, floor)
                ?: synchronized(ApiCache.cacheAd) {
                    // Here the format must equal adFormat.label rather than adUnitInfo.format, and
                    // the ad's SSP must be enabled for normal banner calls on this ad unit.
                    ApiCache.cacheAd.find {
                        isNormalBannerCall(it.sspName, adUnitInfo)
                                && it.adUnitInfo.format == adFormat.label
                                && it.bid.eCpm >= floor
                                && it.expiry > System.currentTimeMillis()
                    }
                }
        }.onFailure {
            ErrorReporter.logErrorWithDefaults(
                it.stackTraceToString(),
                "getBannerAdFromCacheList_EXCEPTION"
            )
        }.getOrNull()
    }

    fun isNormalBannerCall(sspName: String, adUnitInfo: AdUnitInfo): Boolean {
        return runCatching {
            // The SSP's measurement entry decides; with no entry, or a null enabled flag,
            // config.normalBannerCall applies.
            adUnitInfo.measurements.find { it.id == sspName }?.enabled
                ?: ApiCache.config.normalBannerCall
        }.onFailure {
            ErrorReporter.logErrorWithDefaults(
                it.stackTraceToString(),
                "isNormalBannerAdCallForBanner_EXCEPTION"
            )
        }.getOrDefault(false)
    }
}
