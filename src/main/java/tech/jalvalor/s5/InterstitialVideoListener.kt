/*
 * Forwards non-bid interstitial events to a CrackleAdListener. Display runs onShown before
 * onAdDisplayed. Show failure and close both clear the shared loading flag and the handler's video
 * cache, then notify the listener; a failure is also reported to AdController. Campaign, resource,
 * end-card, completion and reward callbacks do nothing here.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * handler is typed Any? but must be an MBNewInterstitialHandler when a failure or close arrives,
 * because both cast it.
 */
class InterstitialVideoListener(
    private val onShown: () -> Unit,
    private val listener: CrackleAdListener,
    private val handler: Any?,
) : NewInterstitialListener {
    override fun onAdShow(ids: MBridgeIds?) {
        onShown()
        with(listener) {
            onAdDisplayed()
        }
    }

    /**
     * A null errorMsg becomes an empty string with error code 0.
     */
    override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {
        with(Constants.instance) {
            loading.set(false)
        }
        // If the cast throws, the exception escapes before the listener hears of the failure.
        with(handler as MBNewInterstitialHandler) {
            clearVideoCache()
        }
        with(listener) {
            onAdFailedToShow(
                AdsError(
                    0,
                    errorMsg ?: ""
                )
            )
        }
        AdController.reportSspException(
            "onShowFailInterstitial=$errorMsg",
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
        with(Constants.instance) {
            loading.set(false)
        }
        with(handler as MBNewInterstitialHandler) {
            clearVideoCache()
        }
        with(listener) {
            onAdDismissed()
        }
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
    }

    override fun onAdClicked(ids: MBridgeIds?) {
        with(listener) {
            onAdClicked()
        }
    }

    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
    }

    override fun onResourceLoadSuccess(ids: MBridgeIds?) {
    }

    override fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String?) {
    }
}
