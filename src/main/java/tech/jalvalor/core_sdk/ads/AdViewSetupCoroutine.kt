/*
 * Runs inside a coroutine to hand a loaded cached ad to its consumers. It first reports the load
 * to the loader's listener, then routes the ad by its runtime type. A CrackleNativeAd goes
 * straight to onSuccess. Any other ad is wrapped in a new CrackleAdView, attached through the
 * scope, passed to onView and stored on the loader.
 */
package tech.jalvalor.core_sdk.ads

internal class AdViewSetupCoroutine(
    private val loader: tech.jalvalor.core_sdk.ads.CrackleAdLoader,
    private val ad: tech.jalvalor.core_sdk.core.CachedAd2,
    private val onSuccess: (Any) -> Unit,
    private val onView: (tech.jalvalor.core_sdk.ads.CrackleAdView) -> Unit
) {
    suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        // Sends the publisher eCPM from BidPriceCalculator only when config.reportEcpm is set, and
        // 0.0 otherwise.
        loader.listener?.onAdLoaded(
            if (tech.jalvalor.core_sdk.core.AdCacheManager.config.reportEcpm) 
                tech.jalvalor.core_sdk.core.BidPriceCalculator.getPublisherEcpm(ad, loader.bidPrice) 
            else 0.0
        )
        
        when (val rawAd = ad.ad) {
            is tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd -> {
                onSuccess(rawAd)
            }
            else -> {
                val crackleAdView = tech.jalvalor.core_sdk.ads.CrackleAdView(loader.context)
                // The cached ad is assigned before addAdView and onView run, so the view already
                // carries it when it is attached and handed out.
                crackleAdView.ad = ad
                with(crackleAdView) { scope.addAdView(this@AdViewSetupCoroutine.ad) }
                onView(crackleAdView)
                // Stored only after the onView callback has returned.
                loader.adView = crackleAdView
            }
        }
    }
}
