/*
 * Handles the interstitial request of a rewarded load that runs an interstitial and a rewarded ad
 * side by side. Both requests share one pending counter and one loaded flag. On failure, those
 * shared values are passed to RewardedInterstitialLoadFailedTask. On success, the ad is cached in
 * SdkCore under the RI format, its price is reported through onPrice, and the listener is told
 * only if no other request has loaded first. Display-stage callbacks do nothing here.
 */
package tech.jalvalor.s10

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener

class RewardedInterstitialListener(
    private val pending: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val adapter: CrackleRtbSsp,
    private val ad: CrackleRtbInterstitialAd,
    private val adSlot: Int,
    private val placement: String,
    private val onPrice: (Double) -> Unit,
) : CrackleRtbInterstitialAdListener {
    override fun onAdLoadFailed(error: AdError) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            RewardedInterstitialLoadFailedTask(pending, loaded, listener, error)
        }
    }

    override fun onAdLoadSucceeded(adData: AdDataFullScreen) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            // The same cpm value feeds both the cached CrackleAd and, scaled down, the onPrice
            // callback.
            val cpm = adData.cpm
            cpm.let {
                CrackleAd(it, 0, 0)
            }.let {
                // Caching happens before the loaded check, so every interstitial that loads is
                // stored, even one that is not reported to the listener.
                SdkCore.cacheAd(
                    context.applicationContext,
                    adapter.name,
                    AdFormat2.RI,
                    this@RewardedInterstitialListener.ad,
                    // 55 is used when no positive value is given
                    if (adSlot > 0) adSlot else 55,
                    placement,
                    it,
                    ""
                )
            }

            // The per-mille price is turned into a per-impression price; for example, a cpm of 2.5
            // gives 0.0025.
            onPrice(cpm / 1000.0)

            // Only the first ad that loads is reported
            if (loaded.compareAndSet(false, true)) {
                // Later successes from either request still cache and report a price, but they do
                // not call onAdLoaded again.
                listener.onAdLoaded(cpm)
            }
        }
    }

    /**
     * Events after loading are not handled by this listener, so these overrides are empty.
     */
    override fun onAdClicked() {
    }

    override fun onAdDismissed() {
    }

    override fun onAdDisplayed() {
    }

    override fun onAdFailedToDisplay(errMsg: String) {
    }

    override fun onAdImpression() {
    }
}
