/*
 * Decides whether a cached ad may be served for a request or whether the caller must fall back. It
 * derives a price floor th from the effective-bid settings. It serves the ad only when its eCpm is
 * above th and the last markAdReturned(cacheKey) call returns false. A served ad goes to onUse, is
 * removed from ApiCache.cacheAd under that list's lock, and is reported to the listener. Other
 * outcomes are onMiss(cacheKey), a noFill report, or no further action.
 */
package tech.jalvalor.core_sdk.core

internal class CacheLoadCallback(
    private val minCpm: Double,
    private val cacheKey: String,
    private val onDone: () -> Unit,
    private val onMiss: (String) -> Unit,
    private val onUse: (tech.jalvalor.core_sdk.core.CachedAd2) -> Unit,
    private val request: tech.jalvalor.core_sdk.core.AdUnitInfo,
    private val listener: tech.jalvalor.core_sdk.listener.CrackleAdListener?
) : Function2<Int, tech.jalvalor.core_sdk.core.CachedAd2?, Unit> {

    override fun invoke(adCount: Int, cachedAd: tech.jalvalor.core_sdk.core.CachedAd2?) {
        val effectiveBidEnabled = tech.jalvalor.core_sdk.core.ApiCache.config.effectiveBidEnabled

        // The floor applies only when both config and request enable effective bids and minCpm is
        // exactly 0.0. Example: interceptCpm 2.0 with effectiveBidDiscount 0.25 gives th = 2.0 ×
        // 0.75 = 1.5. With no entry for this adUnitId, interceptCpm is 0.0, so th is 0.0.
        val th = if (effectiveBidEnabled && request.useEffectiveBid && minCpm == 0.0) {
            val throttleState = tech.jalvalor.core_sdk.core.ApiCache.throttleState
            synchronized(throttleState) {
                val effectiveBidIds = tech.jalvalor.core_sdk.core.ApiCache.throttleState.effectiveBids
                val effectiveBid = effectiveBidIds.firstOrNull { it.adUnitId == request.adUnitId }
                val interceptCpm = effectiveBid?.interceptCpm ?: 0.0

                interceptCpm * (1.0 - request.effectiveBidDiscount.toDouble())
            }
        } else {
            0.0
        }

        if (request.maxCacheSize != 0) {

            // A null ad counts as eCpm 0.0, so while th is 0.0 or above it never enters the block
            // below.
            val lead = cachedAd?.adUnit?.eCpm ?: 0.0

            // When a size limit is set and the ad beats th, this branch always returns. Here the
            // ad is handed to onUse and removed from cacheAd.
            if (th < lead) {

                // Below the size limit, a first markAdReturned call must return true or cacheKey
                // goes to onMiss. At or above the limit this check is skipped.
                if (adCount < request.maxCacheSize) {
                    val fullScreenAdReturnedIds = tech.jalvalor.core_sdk.core.FullScreenAdManager.fullScreenAdReturnedIds
                    if (!tech.jalvalor.core_sdk.core.AdReturnedTracker.markAdReturned(cacheKey)) {
                        onMiss(cacheKey)
                        return
                    }
                }

                val adReturnedIdMap = tech.jalvalor.core_sdk.core.AdReturnedTracker.adReturnedIdMap
                // A true result here ends the call with no callback at all. A false result counts
                // the serve for the ad unit and goes on.
                if (tech.jalvalor.core_sdk.core.AdReturnedTracker.markAdReturned(cacheKey)) {

                } else {
                    val fullScreenAdReturnedIds = tech.jalvalor.core_sdk.core.FullScreenAdManager.fullScreenAdReturnedIds
                    tech.jalvalor.core_sdk.core.FullScreenAdManager.incrementCounter(request.adUnitId)
                    if (cachedAd != null) {
                        onUse(cachedAd)
                        val cacheAd = tech.jalvalor.core_sdk.core.ApiCache.cacheAd
                        synchronized(cacheAd) {
                            cacheAd.remove(cachedAd)
                        }
                        // The listener gets the publisher eCpm from BidPriceCalculator when
                        // config.reportEcpm is set, otherwise 0.0.
                        listener?.let {

                            it.onAdLoaded(
                                if (tech.jalvalor.core_sdk.core.ApiCache.config.reportEcpm) tech.jalvalor.core_sdk.core.BidPriceCalculator.getPublisherEcpm(
                                    cachedAd,
                                    minCpm
                                ) else 0.0
                            )
                        }

                    } else {
                        listener?.onAdFailedToLoad(tech.jalvalor.core_sdk.core.AdErrors.noFill)

                        val errorLogSet = tech.jalvalor.core_sdk.core.ErrorReporter.errorLogSet

                        tech.jalvalor.core_sdk.core.ErrorReporter.logErrorWithDefaults(
                            "Max Cache Size = ${request.maxCacheSize} & Ad Count = $adCount",
                            "NO_FILL_EXCEPTION"
                        )
                    }

                }
                return
            }
        }

        // This is reached when maxCacheSize is 0 or when the ad did not beat th above. In the
        // second case a nonzero limit means th >= eCpm, so this test fails and onMiss runs. Ties
        // also miss: th 1.5 and eCpm 1.5 give onMiss.
        if (cachedAd != null && th < cachedAd.adUnit.eCpm) {

            val adReturnedIdMap = tech.jalvalor.core_sdk.core.AdReturnedTracker.adReturnedIdMap

            if (tech.jalvalor.core_sdk.core.AdReturnedTracker.markAdReturned(cacheKey)) {

            } else {

                onUse(cachedAd)

                val cacheAd = tech.jalvalor.core_sdk.core.ApiCache.cacheAd
                synchronized(cacheAd) {
                    cacheAd.remove(cachedAd)
                }
                listener?.let {

                    it.onAdLoaded(
                        if (tech.jalvalor.core_sdk.core.ApiCache.config.reportEcpm) tech.jalvalor.core_sdk.core.BidPriceCalculator.getPublisherEcpm(
                            cachedAd,
                            minCpm
                        ) else 0.0
                    )

                }
                // onDone fires only here, after an ad was served, and only when ApiCache reports
                // the cache full for this request.
                if (tech.jalvalor.core_sdk.core.ApiCache.isCacheFull(request)) {
                    onDone()
                }

            }
        } else {
            onMiss(cacheKey)
        }

    }
}
