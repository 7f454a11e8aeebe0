/*
 * Relays LevelPlay rewarded-video callbacks to the SDK's ad and reward listeners, posting each
 * forwarded callback to the main thread through the process lifecycle scope. Show failure and
 * close both clear the shared IronSourceSsp.rewardedBusy flag, and show failure also reports the
 * error to SdkCore. Ready and load-failure callbacks are ignored.
 */
package tech.jalvalor.s2

import com.unity3d.mediation.LevelPlay
import tech.jalvalor.core_sdk.core.SdkCore
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedAdListener(
    private val listener: CrackleAdListener,
    private val adapter: IronSourceSsp,
    private val rewardListener: CrackleUserRewardListener
) : LevelPlayRewardedVideoManualListener {
    /**
     * Load outcomes are not forwarded from this listener; only show-phase events reach the
     * listeners.
     */
    override fun onAdReady(adInfo: AdInfo?) = Unit
    override fun onAdLoadFailed(error: IronSourceError?) = Unit

    override fun onAdOpened(adInfo: AdInfo) {
        // ProcessLifecycleOwner's scope lives for the whole process, so the launched block is not
        // cancelled when an activity is destroyed.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            listener.onAdDisplayed()
        }
    }

    override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // The flag is cleared before notifying, so a listener reacting to the failure already
            // sees it as false.
            IronSourceSsp.rewardedBusy.set(false)
            listener.onAdFailedToShow(adapter.toAdsError(error))
            // When error is null, the message is null too, and the report reads
            // onAdShowFailedRewarded=null.
            SdkCore.reportSspException("onAdShowFailedRewarded=${error?.getErrorMessage()}", "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
        }
    }

    override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            listener.onAdClicked()
        }
    }

    override fun onAdRewarded(placement: Placement?, adInfo: AdInfo?) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // A missing placement still delivers a reward, with amount 0 and an empty type, rather
            // than skipping the callback.
            val amount = placement?.rewardAmount ?: 0
            val type = placement?.rewardName ?: ""
            rewardListener.onUserRewarded(CrackleReward(amount, type))
        }
    }

    override fun onAdClosed(adInfo: AdInfo?) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Closing clears the same flag as a show failure, then reports dismissal.
            IronSourceSsp.rewardedBusy.set(false)
            listener.onAdDismissed()
        }
    }
}
