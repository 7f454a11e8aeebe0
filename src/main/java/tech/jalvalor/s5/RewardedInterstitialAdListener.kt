/*
 * Handles load failures for a rewarded interstitial handler. onAdFailedToLoad resets
 * Constants.started, calls clearVideoCache on the handler and passes the same AdsError on. The
 * remaining callbacks have empty bodies, so load, click, display and dismiss events stop here.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class RewardedInterstitialAdListener(
        private val handler: MBBidRewardVideoHandler,
        private val listener: CrackleAdListener,
        private val price: Double,
        private val context: Context,
        private val adapter: MintegralBidSsp,
        private val attempt: Int,
        private val tag: String,
        private val callback: (Double) -> Unit
) : CrackleAdListener {
    override fun onAdFailedToLoad(adsError: AdsError) {
        Constants.started.set(false)
        handler.clearVideoCache()
        listener.onAdFailedToLoad(adsError)
    }

    /**
     * The loaded value is dropped and not forwarded.
     */
    override fun onAdLoaded(value: Double) {}

    override fun onAdClicked() {}

    override fun onAdDismissed() {}

    override fun onAdDisplayed() {}

    override fun onAdFailedToShow(adsError: AdsError) {}
}
