/*
 * Handles load failures for a rewarded video handler. Only onAdFailedToLoad acts: it clears
 * Constants.started, clears the handler's video cache and forwards the error to the outer
 * listener. Every other event is ignored.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class RewardedAdListener(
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
        // started is cleared first, so it is already reset when the outer listener is notified.
        Constants.started.set(false)
        handler.clearVideoCache()
        listener.onAdFailedToLoad(adsError)
    }

    override fun onAdLoaded(value: Double) {}

    override fun onAdClicked() {}

    override fun onAdDismissed() {}

    override fun onAdDisplayed() {}

    override fun onAdFailedToShow(adsError: AdsError) {}
}
