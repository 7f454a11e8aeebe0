package tech.jalvalor.core_sdk.ads

internal class AdViewLoadedCoroutine(
    private val view: tech.jalvalor.core_sdk.ads.CrackleMediationAdView,
    private val adInfo: tech.jalvalor.core_sdk.core.CachedAd2
) {
    /**
     * getAndSet runs before the app key check, so the refresh flag is cleared on every call.
     */
    suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        // Reports the load on the first pending refresh, or whenever no app key is set
        if (view.canRefresh.getAndSet(false) || tech.jalvalor.core_sdk.core.AdController.appKey.isEmpty()) {
            // Sends eCPM only when reportEcpm is on, otherwise 0.0.
            view.listener?.onAdLoaded(
                if (tech.jalvalor.core_sdk.core.AdCacheManager.config.reportEcpm) 
                    tech.jalvalor.core_sdk.core.BidPriceCalculator.getPublisherEcpm(adInfo, view.bidPrice) 
                else 0.0
            )
        }
    }
}
