package tech.jalvalor.s5

import com.mbridge.msdk.out.MBBidRewardVideoHandler
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Wraps listener for the rewarded handler and drops load callbacks.
 */
class RewardedAdListener2(
    private val listener: CrackleAdListener,
    private val adObj: Any,
    private val onShown: () -> Unit
) : CrackleAdListener {

    override fun onAdLoaded(loadTime: Double) {}

    override fun onAdFailedToLoad(adsError: AdsError) {}

    override fun onAdDisplayed() {
        onShown()
        listener.onAdDisplayed()
    }

    /**
     * Clears started and the cached video before forwarding, then reports the failure message.
     */
    override fun onAdFailedToShow(adsError: AdsError) {
        Constants.instance.started.set(false)
        (adObj as MBBidRewardVideoHandler).clearVideoCache()
        listener.onAdFailedToShow(adsError)
        AdController.reportSspException("onShowFailRewarded=${adsError.message}", "ssp=s5&core=1.1.6&av=1.1.6.0")
    }

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    /**
     * Dismissal resets the same state as a show failure.
     */
    override fun onAdDismissed() {
        Constants.instance.started.set(false)
        (adObj as MBBidRewardVideoHandler).clearVideoCache()
        listener.onAdDismissed()
    }
}
