/*
 * Forwards the load result of one CrackleRtbInterstitialAd to the app-facing CrackleAdListener. On
 * success it caches the ad in SdkCore with its CPM and placement, passes the CPM divided by 1000
 * to onLoaded, and then gives the raw CPM to the listener. On failure it turns the SDK's AdError
 * into an AdsError. Both paths run on the main thread. Display, click, impression and dismissal
 * callbacks are ignored.
 */
package tech.jalvalor.s10

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener

/**
 * Holds the same ad instance that is loading, so the object SdkCore caches is the one that loaded.
 */
internal class InterstitialAdListener2(
    private val listener: CrackleAdListener,
    private val context: Context,
    private val adapter: CrackleRtbSsp,
    private val ad: CrackleRtbInterstitialAd,
    private val timeoutSeconds: Int,
    private val placement: String,
    private val onLoaded: (cpm: Double) -> Unit,
) : CrackleRtbInterstitialAdListener {

    override fun onAdImpression() {}

    override fun onAdClicked() {}

    override fun onAdDismissed() {}

    override fun onAdDisplayed() {}

    override fun onAdFailedToDisplay(errMsg: String) {}

    override fun onAdLoadFailed(error: AdError) {
        // The listener is called in a coroutine on Main, so it runs after this callback has
        // returned.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            listener.onAdFailedToLoad(
                AdsError(
                    error.code,
                    error.message
                )
            )
        }
    }

    override fun onAdLoadSucceeded(adData: AdDataFullScreen) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            val cpm = adData.cpm
            val crackleAd = CrackleAd(
                cpm,
                0,
                0
            )
            // A non-positive timeout falls back to 55
            SdkCore.cacheAd(
                context.applicationContext,
                adapter.name,
                AdFormat2.I,
                ad,
                timeoutSeconds.takeIf { it > 0 } ?: 55,
                placement,
                crackleAd,
                ""
            )
            // The ad is cached before anyone is told. For example, a CPM of 2.5 gives onLoaded
            // 0.0025, while the listener gets 2.5.
            onLoaded(cpm / 1000.0)
            listener.onAdLoaded(cpm)
        }
    }
}
