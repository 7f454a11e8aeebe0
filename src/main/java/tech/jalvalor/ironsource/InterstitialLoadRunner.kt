/*
 * Loads one IronSource interstitial. It first applies a waterfall floor and installs a LevelPlay
 * interstitial listener, then asks for a load. When the ad is ready, it is cached in SdkCore under
 * the placement, its impression callback is stored, revenue is reported and the CrackleAdListener
 * is told. A load failure or any exception during setup resets IronSourceSsp.interstitialBusy to
 * false and reports an error. Listener work is posted to the main thread through the process
 * lifecycle scope.
 */
package tech.jalvalor.ironsource

import tech.jalvalor.s2.IronSourceSsp
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.unity3d.mediation.LevelPlay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class InterstitialLoadRunner(
    private val adapter: IronSourceSsp,
    private val floor: Double,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val placement: String,
    private val ttl: Int,
    private val adId: String,
    private val callback: () -> Unit,
    private val revenueCallback: (Double) -> Unit
) {
    fun run() {
        runCatching {
            // The floor applies only to the interstitial unit and is set before loading so the
            // request uses it.
            adapter.setWaterfallFloor(floor, IronSource.AD_UNIT.INTERSTITIAL)
            IronSource.setLevelPlayInterstitialListener(object : LevelPlayInterstitialListener {
                override fun onAdReady(adInfo: AdInfo?) {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        // Revenue times 1000 gives the eCPM, so 0.004 becomes 4.0, and missing
                        // info or revenue gives 0.0.
                        val ecpm = (adInfo?.revenue?.times(1000)) ?: 0.0

                        // The placement name is cached instead of a view, with zero width and
                        // height, and a non-positive ttl falls back to 230.
                        SdkCore.cacheAd(
                            context.applicationContext,
                            adapter.name,
                            AdFormat2.I,
                            placement,
                            ttl.takeIf { it > 0 } ?: 230,
                            adId, CrackleAd(ecpm, 0, 0),
                            ""
                        )
                        // Shares the banners map, so InitRunner's impression handler runs and
                        // removes this callback on the placement's first impression.
                        IronSourceSsp.banners[placement] = callback
                        // Raw revenue, defaulting to 0.0, unlike the scaled eCPM given to the
                        // listener.
                        revenueCallback.invoke(adInfo?.revenue ?: 0.0)
                        listener.onAdLoaded(ecpm)
                    }
                }

                override fun onAdLoadFailed(ironSourceError: IronSourceError?) {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        // interstitialBusy is reset only on failure; the ready path leaves it
                        // unchanged.
                        IronSourceSsp.interstitialBusy.set(false)
                        listener.onAdFailedToLoad(adapter.toAdsError(ironSourceError))
                    }
                }

                // Show, click and close events are not handled by this listener.
                override fun onAdOpened(adInfo: AdInfo?) {}

                override fun onAdShowSucceeded(adInfo: AdInfo?) {}

                override fun onAdShowFailed(
                    ironSourceError: IronSourceError?,
                    adInfo: AdInfo?
                ) {
                }

                override fun onAdClicked(adInfo: AdInfo?) {}

                override fun onAdClosed(adInfo: AdInfo?) {}

            })
            // The load is requested only after the listener is installed, so ready and failure
            // events have a receiver.
            IronSource.loadInterstitial()
        }.onFailure { ex ->
            SdkCore.reportSspException(
                ex.stackTraceToString(),
                "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
            )
            // Setup failures mirror the listener's failure path, but run on the calling thread and
            // report an error built without an IronSourceError.
            IronSourceSsp.interstitialBusy.set(false)
            listener.onAdFailedToLoad(adapter.toAdsError())
        }
    }
}
