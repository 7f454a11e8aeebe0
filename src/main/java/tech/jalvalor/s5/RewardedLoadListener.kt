package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBRewardVideoHandler
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Serves as the ad listener that loadRewardedAdJob registers on the reward-video handler. Only
 * load failure acts: it clears the started flag, clears the handler's video cache and forwards the
 * error unchanged.
 */
internal class RewardedLoadListener(
    private val handler: MBRewardVideoHandler,
    private val listener: CrackleAdListener,
    private val price: Double,
    private val context: Context,
    private val adapter: MintegralSsp,
    private val timeout: Int,
    private val tag: String,
    private val onLoaded: (Double) -> Unit,
) : CrackleAdListener {
    override fun onAdLoaded(cpm: Double) { }

    override fun onAdFailedToLoad(adsError: AdsError) {
        // The started flag is reset first, matching the reset in the load job's own failure path.
        Constants.instance.started.set(false)
        handler.clearVideoCache()
        listener.onAdFailedToLoad(adsError)
    }

    override fun onAdDisplayed() { }

    override fun onAdFailedToShow(adsError: AdsError) { }

    override fun onAdDismissed() { }

    override fun onAdClicked() { }
}
