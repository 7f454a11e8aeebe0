/*
 * Shows a loaded rewarded interstitial: an MBRewardVideoHandler gets show and reward listeners
 * registered, then show() is called. Any other ad value, or any throwable, is reported to
 * AdController, the shared started flag is cleared and adListener receives the adapter's internal
 * error.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.out.MBRewardVideoHandler
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedInterstitialCoroutine(
    private val ad: Any?,
    private val adListener: CrackleAdListener,
    private val adapter: MintegralSsp,
    private val callback: () -> Unit,
    private val userRewardListener: CrackleUserRewardListener
) {
    fun run() {
        try {
            // The is-check smart-casts ad, so a null or any other type skips registration and
            // falls through to the report below.
            if (ad is MBRewardVideoHandler) {
                ad.registerRewardListener(
                    RewardedInterstitialListener(adListener, ad, callback),
                    object : CrackleUserRewardListener {
                        override fun onUserRewarded(crackleReward: CrackleReward) {
                            userRewardListener.onUserRewarded(crackleReward)
                        }
                    },
                )
                // Listeners are registered before show() so callbacks during display reach them,
                // and the return skips the failure path.
                ad.show()
                return
            }
            AdController.reportSspException(
                "adRewardedInterstitial=$ad",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        } catch (e: Throwable) {
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        }
        // Reached only when the ad could not be shown
        Constants.instance.started.set(false)
        adListener.onAdFailedToShow(
            adapter.createInternalError()
        )
    }
}
