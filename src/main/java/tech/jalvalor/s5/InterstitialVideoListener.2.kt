package tech.jalvalor.s5

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Forwards interstitial handler events to listener. handler is cast to MBBidNewInterstitialHandler
 * only when its video cache is cleared.
 */
class InterstitialVideoListener(
    private val onShown: () -> Unit,
    private val listener: CrackleAdListener,
    private val handler: Any
) : NewInterstitialListener {

    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {}

    override fun onResourceLoadSuccess(ids: MBridgeIds?) {}

    override fun onResourceLoadFail(ids: MBridgeIds?, errorMessage: String?) {}

    override fun onAdShow(ids: MBridgeIds?) {
        onShown()
        listener.onAdDisplayed()
    }

    /**
     * Loading is cleared and the cache dropped before the listener hears of the failure. A null
     * errorMessage becomes an empty message with code 0.
     */
    override fun onShowFail(ids: MBridgeIds?, errorMessage: String?) {
        Constants.instance.loading.set(false)
        (handler as MBBidNewInterstitialHandler).clearVideoCache()
        listener.onAdFailedToShow(AdsError(0, errorMessage.orEmpty()))
        AdController.reportSspException("onShowFailInterstitial=$errorMessage", "ssp=s5&core=1.1.6&av=1.1.6.0")
    }

    override fun onAdClicked(ids: MBridgeIds?) {
        listener.onAdClicked()
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}

    override fun onEndcardShow(ids: MBridgeIds?) {}

    override fun onVideoComplete(ids: MBridgeIds?) {}

    /**
     * Close resets the same state as a show failure.
     */
    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
        Constants.instance.loading.set(false)
        (handler as MBBidNewInterstitialHandler).clearVideoCache()
        listener.onAdDismissed()
    }
}
