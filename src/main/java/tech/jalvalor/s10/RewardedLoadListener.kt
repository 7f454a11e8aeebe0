/*
 * Receives the outcome of the rewarded request and moves each load result onto a background
 * coroutine that runs the matching task. Clicks, display events, impressions and rewards are
 * ignored here. The shared counter and loaded flag, the caller's listener and the ad itself are
 * held only to be passed to those tasks.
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
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener

class RewardedLoadListener(
    private val pendingCount: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val adapter: CrackleRtbSsp,
    private val ad: CrackleRtbRewardedAd,
    private val priority: Int,
    private val placementId: String,
    private val onPriceReady: (Double) -> Unit,
) : CrackleRtbRewardedAdListener {
    /**
     * The display-stage callbacks, including onUserRewarded, do nothing because this listener only
     * tracks loading.
     */
    override fun onAdClicked() = Unit

    override fun onAdDismissed() = Unit

    override fun onAdDisplayed() = Unit

    override fun onAdFailedToDisplay(errMsg: String) = Unit

    override fun onAdImpression() = Unit

    override fun onUserRewarded(reward: CrackleReward) = Unit

    override fun onAdLoadFailed(error: AdError) {
        // Launching on Dispatchers.Default in the process-wide lifecycle scope moves the work off
        // the SDK's callback thread without tying it to any screen. The failure can therefore run
        // at the same time as the other request's task, which is why the counter is atomic.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            RewardedLoadFailedTask(
                pendingCount,
                loaded,
                listener,
                error
            )
        }
    }

    override fun onAdLoadSucceeded(adData: AdDataFullScreen) {
        // The rewarded ad is passed on so the success task can cache it.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            RewardedLoadSucceededTask(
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
