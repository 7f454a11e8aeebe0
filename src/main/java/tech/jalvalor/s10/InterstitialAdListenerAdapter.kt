/*
 * Relays an RTB interstitial ad's callbacks to the core SDK's ad and reward listeners so an
 * interstitial can stand in for a rewarded ad. Each callback that is forwarded runs as a coroutine
 * on the main dispatcher in the process lifecycle scope. Because interstitials report no reward,
 * dismissal also grants a default reward.
 */
package tech.jalvalor.s10

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener

/**
 * Its constructor order differs from RewardedAdListenerAdapter: here the reward listener comes
 * second and the impression callback last.
 */
internal class InterstitialAdListenerAdapter(
    private val adListener: CrackleAdListener,
    private val userRewardListener: CrackleUserRewardListener,
    private val adapter: CrackleRtbSsp,
    private val onImpression: () -> Unit,
) : CrackleRtbInterstitialAdListener {
    /**
     * Load results are not forwarded, because showRewardedAdContinuation sets this listener only
     * on an ad that already reports ready.
     */
    override fun onAdLoadSucceeded(adData: AdDataFullScreen) {}

    override fun onAdLoadFailed(error: AdError) {}

    override fun onAdClicked() {
        // Switching to the main dispatcher runs publisher callbacks on the UI thread whatever
        // thread the RTB SDK calls from.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            adListener.onAdClicked()
        }
    }

    override fun onAdDismissed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            adListener.onAdDismissed()
            // The reward is granted after onAdDismissed, using a default CrackleReward.
            userRewardListener.onUserRewarded(CrackleReward())
        }
    }

    override fun onAdDisplayed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            adListener.onAdDisplayed()
        }
    }

    override fun onAdFailedToDisplay(errMsg: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // The publisher gets the adapter's generic internal error, and errMsg reaches only the
            // exception report.
            adListener.onAdFailedToShow(adapter.internalError())
            AdController.reportSspException(
                "onAdFailedToDisplayInterstitialInRewarded=" + errMsg,
                "ssp=s10&sv=2.2.11&av=1.1.6.1"
            )
        }
    }

    override fun onAdImpression() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Impression handling goes to the caller-supplied lambda rather than to adListener.
            onImpression()
        }
    }
}
