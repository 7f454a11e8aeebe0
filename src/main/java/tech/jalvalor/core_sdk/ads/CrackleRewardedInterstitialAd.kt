/*
 * Wraps one rewarded-interstitial placement, holding its cached ad, listeners and bid price and
 * handing loading and showing to SDK helpers. loadAd runs RewardedInterstitialLoadAction only once
 * CrackleSdk.initialize calls back. showAd, isReady and sendLossNotice first drop an expired
 * cached ad through CachedAdExpiry.unexpiredOrNull. The bid price is set by sendBidPrice or sfp,
 * and showing, readiness checks and notices use it. showAd passes the adListener value current at
 * that call, so listeners should be set first.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.CachedAdExpiry
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdNoticeSender
import tech.jalvalor.core_sdk.core.AdReadyCallback
import tech.jalvalor.core_sdk.core.CachedAd2
import tech.jalvalor.core_sdk.core.FullScreenAdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class CrackleRewardedInterstitialAd @Keep constructor(
    internal val appContext: Context,
    private val placementId: String?
) {

    /**
     * Without a placement id, notices send an empty string and the ad unit lookup receives null.
     */
    @Keep
    constructor(appContext: Context) : this(appContext, null)

    @Keep
    fun loadAd(
    ) {
        // The id is taken before initialization, so it reflects when loadAd was called rather than
        // when the SDK became ready.
        val adRequestId = System.currentTimeMillis().toString()
        CrackleSdk.initialize(appContext) { RewardedInterstitialLoadAction(this, adRequestId)() }
    }

    @Keep
    fun sendBidPrice(price: Double) {
        // The stored price is one cent above the given one; for example, 1.50 becomes about 1.51.
        // A later sfp call overwrites it with the raw rate.
        bidPrice = price + 0.01
    }

    @Keep
    fun sendLossNotice(price: Double) {
        // An expired ad is cleared first, so the loss notice then carries null instead of a stale
        // ad.
        cacheAd =  CachedAdExpiry.unexpiredOrNull(cacheAd)
        AdNoticeSender.sendLossNotice(AdFormat2.RI, placementId ?: "", price, cacheAd)
    }

    @Keep
    fun sendWinNotice() {
        AdNoticeSender.sendWinNotice(AdFormat2.RI, placementId ?: "", bidPrice, cacheAd)
    }

    @Keep
    fun showAd(activity: Activity) {
        cacheAd = CachedAdExpiry.unexpiredOrNull(cacheAd)
        // Passing this instance lets the reload and show actions read and update its fields after
        // this call returns.
        FullScreenAdManager.showFullScreenAd(
            activity, cacheAd, adUnitInfo, bidPrice, adListener,
            LoadAndCacheAdReference(this), RewardedInterstitialShowAction(activity, this)
        )
    }


    /**
     * Checks whether a rewarded interstitial ad is ready.
     */
    @Keep
    fun isReady(
    ) : Boolean {
        cacheAd = CachedAdExpiry.unexpiredOrNull(cacheAd)
        val cachedAd = cacheAd
        val adUnit = adUnitInfo
        val bidPrice = bidPrice
        // A cached ad that is still unexpired counts as ready without consulting
        // FullScreenAdManager.
        if (cachedAd != null) {
            return true
        }

        // The flag starts false and is read as soon as fetchCachedAds returns, so only a set made
        // by AdReadyCallback during that call makes the result true.
        val validAdFound = Ref.BooleanRef()
        FullScreenAdManager.fetchCachedAds(
            adUnit,
            bidPrice,
            AdReadyCallback(adUnit, validAdFound),
        )

        return validAdFound.element
    }



    /**
     * Sets the ad event listener for the loaded ad.
     */
    @Keep
    fun setListener(adEventListener: CrackleAdListener) {
        this.adListener = adEventListener
    }

    /**
     * Sets the listener for user rewards.
     */
    @Keep
    fun setRewardedListener(rewardedAdListener: CrackleUserRewardListener) {
        this.rewardListener = rewardedAdListener
    }

    /**
     * Records the given mediation rate and uses it as the bid price.
     */
    @Keep
    fun sfp(mediationRate: Double) {
        // Rates go into a companion set shared by every instance. The LinkedHashSet drops
        // duplicates and keeps insertion order, and adding is guarded by the set's own lock.
        synchronized(mediationRates) { mediationRates.add(mediationRate) }
        bidPrice = mediationRate
    }

    internal var cacheAd: CachedAd2? = null
    internal var rewardListener: CrackleUserRewardListener? = null
    internal var adListener: CrackleAdListener? = null
    internal var bidPrice: Double = 0.0

    // Initialise CrackleSdk when the ad is created, before the ad unit lookup.
    init {
        // The SDK is initialized here, after the fields above and before adUnitInfo below, because
        // initializers run in declaration order.
        CrackleSdk.initialize(
            appContext,
            Companion::onSdkInitialized
        )
    }

    /**
     * adUnitInfo is a var, so it can be replaced later; the secondary constructor gives it a null
     * placement id.
     */
    internal var adUnitInfo = AdCacheManager.findAdUnitInfo(AdFormat2.RI, placementId)

    companion object {
        /** The rewarded-interstitial waterfall. */
        internal val sharedLock = RewardedAdLoader
        internal val initialized = AtomicBoolean(false)
        private val mediationRates =
            Collections.synchronizedSet<Double>(LinkedHashSet())

        private fun onSdkInitialized() {

        }
    }

}
