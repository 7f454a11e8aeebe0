/*
 * Receives the outcome of the interstitial request made next to the rewarded one and runs the
 * matching task on a background coroutine for each load result. Display, click and impression
 * events are ignored. The counter, flag, caller listener and ad are held only to be passed to
 * those tasks, so this request's result updates the same state as the other request's.
 */
package tech.jalvalor.s10

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener

class RewardedInterstitialLoadListener(
    private val pendingCount: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val adapter: CrackleRtbSsp,
    private val ad: CrackleRtbInterstitialAd,
    private val priority: Int,
    private val placementId: String,
    private val onPriceReady: (Double) -> Unit,
) : CrackleRtbInterstitialAdListener {
    /**
     * Only load results matter here, so every display-stage callback does nothing.
     */
    override fun onAdClicked() = Unit

    override fun onAdDismissed() = Unit

    override fun onAdDisplayed() = Unit

    override fun onAdFailedToDisplay(errMsg: String) = Unit

    override fun onAdImpression() = Unit

    override fun onAdLoadFailed(error: AdError) {
        // The work runs on Dispatchers.Default in the process-wide lifecycle scope, which moves it
        // off the SDK's callback thread and does not tie it to any screen. Both requests' tasks
        // may run at once on different threads, which is why the counter and flag are atomic.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            RewardedInterstitialLoadFailedTask(
                pendingCount,
                loaded,
                listener,
                error
            )
        }
    }

    override fun onAdLoadSucceeded(adData: AdDataFullScreen) {
        // The interstitial ad object is passed along so the success task can cache it for later
        // display.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            RewardedInterstitialLoadSucceededTask(
                adData,
                context,
                adapter,
                ad,
                priority,
                placementId,
                onPriceReady,
                loaded,
                listener
            )
        }
    }
}
