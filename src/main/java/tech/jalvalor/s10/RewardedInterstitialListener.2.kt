package tech.jalvalor.s10

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener

/**
 * Maps s10 rewarded callbacks onto the core listeners. Each forwarded event is posted to
 * Dispatchers.Main on the process-wide lifecycle scope, so it is not tied to any activity.
 */
class RewardedInterstitialListener(
    private val listener: CrackleAdListener,
    private val adapter: ZZS10,
    private val onImpression: () -> Unit,
    private val rewardListener: CrackleUserRewardListener
) : CrackleRtbRewardedAdListener {

    override fun onAdLoadSucceeded(p: AdDataFullScreen) {

    }

    override fun onAdLoadFailed(error: AdError) {

    }

    override fun onAdDisplayed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            listener.onAdDisplayed()
        }
    }

    override fun onAdFailedToDisplay(errMsg: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // The listener only gets the adapter's generic internal error. The SDK's errMsg goes
            // only to the exception report, which is sent after the listener is told.
            listener.onAdFailedToShow(adapter.internalError())
            AdController.reportSspException(
                "onAdFailedToDisplayRewardedInterstitial=$errMsg",
                "ssp=s10&sv=2.2.11&av=1.1.6.1"
            )
        }
    }

    override fun onAdDismissed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            listener.onAdDismissed()
        }
    }

    override fun onAdImpression() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Impressions go to the injected callback, not to listener.
            onImpression()
        }
    }

    override fun onAdClicked() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            listener.onAdClicked()
        }
    }

    override fun onUserRewarded(rwd: CrackleReward) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Copies amount and label into the core reward type so callers never see the SDK
            // class.
            rewardListener.onUserRewarded(
                tech.jalvalor.core_sdk.CrackleReward(rwd.amount,rwd.label)
            )
        }
    }
}
