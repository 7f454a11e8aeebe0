/*
 * Handles the load result for one Mintegral new-interstitial handler. On success, it caches the
 * handler with a CrackleAd built from the bid price, then reports the price. On failure, it clears
 * the shared loading flag, drops cached video and forwards the error. Show, click and close
 * callbacks do nothing here.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class InterstitialLoadListener(
    private val price: Double,
    private val context: Context,
    private val adapter: MintegralSsp,
    private val handler: MBNewInterstitialHandler,
    private val timeout: Int,
    private val tag: String,
    private val onLoaded: (Double) -> Unit,
    private val listener: CrackleAdListener
) : NewInterstitialListener {
    override fun onResourceLoadFail(unitId: MBridgeIds, errorMsg: String?) {
        Constants.instance.loading.set(false)
        handler.clearVideoCache()
        // A null message becomes an empty string, and the error code is always 0.
        listener.onAdFailedToLoad(AdsError(0, errorMsg.orEmpty()))
    }

    override fun onResourceLoadSuccess(unitId: MBridgeIds) {
        val ad = CrackleAd(price, 0, 0)
        // The handler is cached under the adapter's name with the application context. A timeout
        // of zero or less falls back to 230, so 0 or -5 gives 230 while 45 stays 45.
        SdkCore.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat2.I,
            handler,
            if (timeout <= 0) 230 else timeout,
            tag,
            ad,
            ""
        )
        // This runs after caching, so the ad is already stored when the listener hears of it.
        // onLoaded gets the price divided by 1000 and the listener gets it unchanged: 2500.0 gives
        // 2.5 and 2500.0.
        onLoaded(price / 1000)
        listener.onAdLoaded(price)
    }

    /**
     * Campaign success does not end the load here; only onResourceLoadSuccess caches and reports.
     */
    override fun onLoadCampaignSuccess(unitId: MBridgeIds) {

    }

    override fun onAdShow(unitId: MBridgeIds) {

    }

    override fun onAdClose(unitId: MBridgeIds, rewardInfo: RewardInfo) {

    }

    override fun onShowFail(unitId: MBridgeIds, errorMsg: String?) {

    }

    override fun onVideoComplete(unitId: MBridgeIds) {

    }

    override fun onEndcardShow(unitId: MBridgeIds) {

    }

    override fun onAdClicked(unitId: MBridgeIds) {

    }

    override fun onAdCloseWithNIReward(unitId: MBridgeIds, rewardInfo: RewardInfo) {

    }
}
