/*
 * Wraps a CrackleAdListener for a non-bid rewarded video and is registered at show time in
 * showRewardedAdCoroutine. Display runs onShown first. Failure and dismissal clear the shared
 * started flag and the handler's video cache before forwarding, and a failure is also reported.
 * Load callbacks do nothing.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.out.MBRewardVideoHandler
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class RewardedAdListener2(
    private val listener: CrackleAdListener,
    private val rewardedVideoHandler: Any?,
    private val onShown: () -> Unit
) : CrackleAdListener {
    override fun onAdLoaded(price: Double) {
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
    }

    override fun onAdDisplayed() {
        onShown()
        with(listener) {
            onAdDisplayed()
        }
    }

    override fun onAdFailedToShow(adsError: AdsError) {
        with(Constants.instance) {
            started.set(false)
        }
        // rewardedVideoHandler must be an MBRewardVideoHandler; the cast throws otherwise, and
        // then the listener is never notified.
        with(rewardedVideoHandler as MBRewardVideoHandler) {
            clearVideoCache()
        }
        with(listener) {
            onAdFailedToShow(adsError)
        }
        // The report uses the error's message and runs after the listener has been told.
        AdController.reportSspException(
            "onShowFailRewarded=${adsError.message}",
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
    }

    override fun onAdDismissed() {
        with(Constants.instance) {
            started.set(false)
        }
        with(rewardedVideoHandler as MBRewardVideoHandler) {
            clearVideoCache()
        }
        with(listener) {
            onAdDismissed()
        }
    }

    override fun onAdClicked() {
        with(listener) {
            onAdClicked()
        }
    }
}
