/*
 * Loads a banner through CrackleRtbBannerView, caches the loaded view in SdkCore under a
 * timestamped key and reports the result to a CrackleAdViewAdListener. The load-success and
 * impression callbacks share the mutable cacheKey. Success appends a timestamp and caches the ad
 * under it, and impression later removes that same key and fires the impression callback. Every
 * listener call is posted to the main thread through the process lifecycle scope. Errors thrown
 * while setting up or starting the load are reported and converted to the adapter's internal
 * error.
 */
package tech.jalvalor.s10

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener

class LoadBannerAdCoroutine(
    val baseCacheKey: String,
    val context: Context,
    private val adUnitId: String,
    private val adSizes: List<AdFormat2>,
    private val floorPrice: Double,
    private val listener: CrackleAdViewAdListener,
    private val adapter: CrackleRtbSsp,
    private val onImpressionCallback: () -> Unit,
    private val timeoutSeconds: Int,
    private val extraParam: String,
    private val onPriceReceived: (Double) -> Unit
) {
    operator fun invoke() {
        try {
        // This is a var because the success callback extends it and the impression callback reads
        // the extended value.
        var cacheKey: String = baseCacheKey
        val view = CrackleRtbBannerView(context)
        // The literal default id gets the package name appended, and any other id is used
        // unchanged.
        view.setAdUnit(if (adUnitId == "DefaultBanner") "DefaultBanner_${context.packageName}" else adUnitId)
        // Each AdFormat2 maps to a list of SDK sizes and the lists are flattened. For example,
        // formats mapping to one size and to two sizes give three sizes.
        view.setAdSizes(adSizes.map { adapter.getAdSizes(it) }.flatten())
        view.setFloorPrice(floorPrice)
        view.setListener(object : CrackleRtbBannerViewListener {
            override fun onAdClicked() {
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    listener.onAdClicked()
                }
            }

            // Display events are not forwarded.
            override fun onAdDisplayed() {
            }

            override fun onAdFailedToDisplay() {
            }

            override fun onAdImpression() {
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    // This removes whatever key cacheKey holds at that moment. If no success has
                    // run yet, that is still the bare base key.
                    SdkCore.removeCachedAd(cacheKey)
                    onImpressionCallback()
                }
            }

            override fun onAdLoadFailed(error: AdError) {
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    // The failed view is destroyed before the failure is reported, so it is never
                    // cached.
                    view.destroy()
                    listener.onAdFailedToLoad(AdsError(error.code, error.message))
                }
            }

            override fun onAdLoadSucceeded(
                adData: AdData,
                ad: String
            ) {
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    // The key gains a millisecond suffix, so "banner" becomes "banner_123456". A
                    // second success would append another suffix to that.
                    cacheKey += "_${System.currentTimeMillis()}"
                    (view.parent as? ViewGroup)?.removeAllViews()
                    // CPM, width and height from the response describe the ad to the core SDK.
                    val crackleAd = CrackleAd(
                        adData.cpm,
                        adData.width,
                        adData.height
                    )
                    // Only adSizes[0] is passed as the format, so an empty list would throw here,
                    // inside the coroutine and outside the try. A timeout of zero or less becomes
                    // 55, so 0 gives 55 while 30 stays 30.
                    SdkCore.cacheAd(
                        context.applicationContext,
                        adapter.name,
                        adSizes[0],
                        listOf(view),
                        timeoutSeconds.takeIf { it > 0 } ?: 55,
                        extraParam,
                        crackleAd,
                        cacheKey
                    )
                    // The price callback gets CPM divided by 1000 while the listener gets the raw
                    // CPM. For example, a CPM of 2500 gives a price of 2.5.
                    onPriceReceived(adData.cpm / 1000.0)
                    listener.onAdLoaded(
                        adData.cpm
                    )
                }
            }
        })
        // Loading starts only after the listener is attached, so no early result is missed.
        view.loadAndShowAd()
        } catch (t: Throwable) {
            // The catch covers only synchronous setup. Exceptions thrown inside the launched
            // coroutines do not reach this block.
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s10&sv=2.2.11&av=1.1.6.1"
            )
            listener.onAdFailedToLoad(adapter.internalError())
        }
    }
}
