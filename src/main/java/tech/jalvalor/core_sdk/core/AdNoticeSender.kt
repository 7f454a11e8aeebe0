/*
 * Updates per-unit counters in ApiCache.throttleState.records after an ad unit wins or loses. Both
 * methods resolve the unit through ApiCache.findAdUnitInfo and look up the record keyed by its
 * unitId, creating one when none exists. Any throwable is reported to ErrorReporter rather than
 * propagated. The records list is read and changed here without a lock, while the cacheAd list is
 * changed inside synchronized.
 */
package tech.jalvalor.core_sdk.core

/**
 * Records win and loss notices for ad units
 */
object AdNoticeSender {
    
    fun sendWinNotice(adFormat: AdFormat2, adUnitId: String, receivedEcpm: Double, cachedAd: CachedAd2?) {
        try {
            if (cachedAd != null) {
                val ecpm: Double = BidPriceCalculator.getPublisherEcpm(cachedAd, receivedEcpm)
                val adUnitInfo: AdUnitInfo = ApiCache.findAdUnitInfo(adFormat, adUnitId)
                // Here createdAt counts wins: each win adds one, and with a cached ad, score
                // accumulates the publisher eCPM, so two wins at 1.5 give createdAt 2 and score
                // 3.0.
                val existing = ApiCache.throttleState.records.firstOrNull { it.key == adUnitInfo.unitId }
                if (existing != null) {
                    existing.createdAt += 1
                    existing.score += ecpm
                } else {
                    ApiCache.throttleState.records.add(EventRecord(key = adUnitInfo.unitId, createdAt = 1, score = ecpm))
                }
            } else {
                // With no cached ad only the win count rises; the score stays unchanged.
                val adUnitInfo: AdUnitInfo = ApiCache.findAdUnitInfo(adFormat, adUnitId)
                val existing = ApiCache.throttleState.records.firstOrNull { it.key == adUnitInfo.unitId }
                if (existing != null) {
                    existing.createdAt += 1
                } else {
                    ApiCache.throttleState.records.add(EventRecord(key = adUnitInfo.unitId, createdAt = 1))
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.logError(e.stackTraceToString(), "SEND_WIN_NOTICE_EXCEPTION")
        }
    }

    fun sendLossNotice(adFormat: AdFormat2, adUnitId: String, receivedEcpm: Double, cachedAd: CachedAd2?) {
        try {
            val adUnitInfo = ApiCache.findAdUnitInfo(adFormat, adUnitId)

            if (cachedAd != null) {
                synchronized(ApiCache.cacheAd) {
                    // A losing cached ad goes back into the cache, which is kept sorted by
                    // CoreEcpmComparator; sorting is skipped when the cache holds a single entry.
                    ApiCache.cacheAd.add(cachedAd)
                    if (ApiCache.cacheAd.size > 1) {
                        ApiCache.cacheAd.sortWith(CoreEcpmComparator())
                    }
                }
            } else {
                // Without a cached ad, the unit's counter in FullScreenAdManager is lowered
                // instead.
                FullScreenAdManager.decrementCounter(adUnitInfo.unitId)
            }

            // A zero eCPM leaves the loss record untouched; otherwise sizeBytes counts losses and
            // ratio keeps only the latest eCPM, not a sum.
            if (receivedEcpm != 0.0) {
                val existing = ApiCache.throttleState.records.firstOrNull { it.key == adUnitInfo.unitId }
                if (existing != null) {
                    existing.sizeBytes += 1
                    existing.ratio = receivedEcpm
                } else {
                    ApiCache.throttleState.records.add(EventRecord(key = adUnitInfo.unitId, sizeBytes = 1, ratio = receivedEcpm))
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.logError(e.stackTraceToString(), "SEND_LOSS_NOTICE_EXCEPTION")
        }
    }
}
