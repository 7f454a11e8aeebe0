/*
 * Relays an RTB rewarded ad's callbacks to the core SDK's ad and reward listeners. Each forwarded
 * callback runs as a coroutine on the main dispatcher in the process lifecycle scope, so listeners
 * run on the UI thread. Unlike the interstitial adapter, this one takes the reward from the SDK's
 * own onUserRewarded callback, and a display failure is not sent to AdController.
 */
package tech.jalvalor.s10

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener

internal class RewardedAdListenerAdapter(
    private val adListener: CrackleAdListener,
    private val adapter: CrackleRtbSsp,
    private val onImpression: () -> Unit,
    private val userRewardListener: CrackleUserRewardListener,
) : CrackleRtbRewardedAdListener {
    /**
     * Load callbacks are ignored because this listener is attached only after the ad reports
     * ready.
     */
    override fun onAdLoadSucceeded(adData: AdDataFullScreen) {}

    override fun onAdLoadFailed(error: AdError) {}

    override fun onAdClicked() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            adListener.onAdClicked()
        }
    }

    override fun onAdDismissed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            adListener.onAdDismissed()
        }
    }

    override fun onAdDisplayed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            adListener.onAdDisplayed()
        }
    }

    override fun onAdFailedToDisplay(errMsg: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // The SDK's errMsg is dropped, and the publisher sees only the adapter's generic
            // internal error.
            adListener.onAdFailedToShow(adapter.internalError())
        }
    }

    override fun onAdImpression() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            onImpression()
        }
    }

    override fun onUserRewarded(reward: CrackleReward) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // This copies amount and type into the core SDK's reward type, which shares the simple
            // name CrackleReward, so it is fully qualified.
            userRewardListener.onUserRewarded(tech.jalvalor.core_sdk.CrackleReward(reward.amount, reward.type))
        }
    }
}
