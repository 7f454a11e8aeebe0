/*
 * Turns an RTB interstitial's callbacks into Crackle ad and reward events, so an interstitial can
 * stand in for a rewarded ad. Each forwarded event is launched on the main dispatcher in the
 * process-wide lifecycle scope, so events can arrive from any thread and still reach the listeners
 * on the main thread. Load callbacks do nothing, and only display-time events are passed on.
 */
package tech.jalvalor.s10

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener

// Forwards interstitial events to the Crackle listeners on the main thread.
internal class RewardedInterstitialListener2(
    private val adListener: CrackleAdListener,
    private val rewardListener: CrackleUserRewardListener,
    private val adapter: CrackleRtbSsp,
    private val impressionCallback: () -> Unit,
) : CrackleRtbInterstitialAdListener {

    /**
     * showRewardedCoroutine attaches this listener only after isReady() returns true, so load
     * results are not forwarded.
     */
    override fun onAdLoadSucceeded(adData: AdDataFullScreen) = Unit

    override fun onAdLoadFailed(error: AdError) = Unit

    override fun onAdDisplayed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            adListener.onAdDisplayed()
        }
    }

    override fun onAdFailedToDisplay(errMsg: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Display failures carry a fixed error code of -1 with the SDK's message.
            adListener.onAdFailedToShow(AdsError(-1, errMsg))
        }
    }

    override fun onAdClicked() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            adListener.onAdClicked()
        }
    }

    override fun onAdImpression() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Impressions go to the adapter-supplied callback, not to adListener.
            impressionCallback()
        }
    }

    override fun onAdDismissed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Every dismissal first grants a default CrackleReward and then reports the dismissal,
            // so the reward listener always hears before the ad listener.
            rewardListener.onUserRewarded(CrackleReward())
            adListener.onAdDismissed()
        }
    }
}
