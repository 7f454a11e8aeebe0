package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class InterstitialLoadListener(
    private val price: Double,
    private val context: Context,
    private val adapter: ZZS5,
    private val handler: MBBidNewInterstitialHandler,
    private val ttl: Int,
    private val placement: String,
    private val onPriceLoaded: (Double) -> Unit,
    private val listener: CrackleAdListener,
) : NewInterstitialListener {
    /**
     * The handler itself is cached as the ad object. Width and height are 0 because no banner size
     * applies.
     */
    override fun onResourceLoadSuccess(p0: MBridgeIds?) {
        val loadedAd = CrackleAd(
            price,
            0,
            0
        )
        // A ttl of zero or below falls back to 230.
        SdkCore.cacheAd(
            context = context.applicationContext,
            name = adapter.name,
            adType = AdType.Interstitial2,
            adObject = handler,
            ttl = ttl.takeIf { it > 0 } ?: 230,
            placement = placement,
            crackleAd = loadedAd,
            requestId = ""
        )
        // The callback gets price divided by 1000, e.g. 2500.0 gives 2.5. The listener gets the
        // undivided price.
        onPriceLoaded(price / 1000.0)
        listener.onAdLoaded(price)
    }

    override fun onResourceLoadFail(p0: MBridgeIds?, p1: String?) {
        // Clears the loading flag and drops the video cache before reporting. A null message
        // becomes "".
        Constants.loading.set(false)
        handler.clearVideoCache()
        listener.onAdFailedToLoad(AdsError(0, p1 ?: ""))
    }

    override fun onLoadCampaignSuccess(p0: MBridgeIds?) {
    }

    override fun onAdShow(p0: MBridgeIds?) {
    }

    override fun onAdClose(p0: MBridgeIds?, p1: RewardInfo?) {

    }

    override fun onShowFail(p0: MBridgeIds?, p1: String?) {
    }

    override fun onVideoComplete(p0: MBridgeIds?) {
    }

    override fun onEndcardShow(p0: MBridgeIds?) {
    }

    override fun onAdClicked(p0: MBridgeIds?) {
    }

    override fun onAdCloseWithNIReward(p0: MBridgeIds?, p1: RewardInfo?) {
    }
}
