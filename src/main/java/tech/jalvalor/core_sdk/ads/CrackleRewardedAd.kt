/*
 * Wraps a rewarded full-screen ad for one ad unit. Construction starts SDK init and resolves the
 * unit info for the rewarded format. loadAd runs RewardedAdLoadAction3 once the SDK is up, and
 * showAd hands the unexpired current ad plus load and show callbacks to FullScreenAdManager.
 * isReady, sendLossNotice and showAd each drop an expired currentAd before using it.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.CachedAdExpiry
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdNoticeSender
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AoFlagLambda
import tech.jalvalor.core_sdk.core.CachedAd2
import tech.jalvalor.core_sdk.core.FullScreenAdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class CrackleRewardedAd @Keep constructor(
    internal val context: Context,
    private val adUnitId: String?
) {

    @Keep
    constructor(context: Context) : this(context, null)

    companion object {
        internal val rewardHelper = RewardedAdLoader2
        internal val isSdkInitialized = AtomicBoolean(false)
        private val mediationRates = Collections.synchronizedSet(mutableSetOf<Double>())

        private fun onInitialized() {}
    }

    internal val adUnitInfo: AdUnitInfo
    internal var adListener: CrackleAdListener? = null
    internal var rewardListener: CrackleUserRewardListener? = null
    internal var bidPrice = 0.0
    internal var currentAd: CachedAd2? = null

    init {
        CrackleSdk.initialize(context) { onInitialized() }
        // A null adUnitId is passed through to the lookup.
        adUnitInfo = AdCacheManager.findAdUnitInfo(AdFormat2.R, adUnitId)
    }

    @Keep
    fun isReady(): Boolean {
        currentAd = CachedAdExpiry.unexpiredOrNull(currentAd)
        if (currentAd != null) return true
        // The flag starts false and is read as soon as fetchCachedAds returns, so only a value
        // that AoFlagLambda sets before that return counts.
        val onNone = Ref.BooleanRef()
        FullScreenAdManager.fetchCachedAds(adUnitInfo, bidPrice, AoFlagLambda(adUnitInfo, onNone))
        return onNone.element
    }

    @Keep
    fun loadAd() {
        val adRequestId = System.currentTimeMillis().toString()
        CrackleSdk.initialize(context) { RewardedAdLoadAction3(this, adRequestId)() }
    }

    @Keep
    fun sendBidPrice(price: Double) {
        // The price is nudged up by 0.01, so 2.00 becomes 2.01.
        bidPrice = price + 0.01
    }

    @Keep
    fun sendLossNotice(price: Double) {
        currentAd = CachedAdExpiry.unexpiredOrNull(currentAd)
        // A null ad unit id is sent as an empty string.
        AdNoticeSender.sendLossNotice(AdFormat2.R, adUnitId ?: "", price, currentAd)
    }

    @Keep
    fun sendWinNotice() {
        AdNoticeSender.sendWinNotice(AdFormat2.R, adUnitId ?: "", bidPrice, currentAd)
    }

    @Keep
    fun setListener(listener: CrackleAdListener) {
        adListener = listener
    }

    @Keep
    fun setRewardedListener(listener: CrackleUserRewardListener) {
        rewardListener = listener
    }

    @Keep
    fun sfp(price: Double) {
        synchronized(mediationRates) { mediationRates.add(price) }
        // The floor price is stored unchanged, without the 0.01 added by sendBidPrice.
        bidPrice = price
    }

    @Keep
    fun showAd(activity: Activity) {
        // An expired ad is cleared first, so FullScreenAdManager receives null rather than a stale
        // ad.
        currentAd = CachedAdExpiry.unexpiredOrNull(currentAd)
        FullScreenAdManager.showFullScreenAd(
            activity, currentAd, adUnitInfo, bidPrice, adListener,
            RewardedAdLoadAction2(this), RewardedShowCallback(activity, this)
        )
    }
}
