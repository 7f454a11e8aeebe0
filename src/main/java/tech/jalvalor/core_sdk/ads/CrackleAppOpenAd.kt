/*
 * Wraps one app-open ad unit for the host app. Construction starts SDK initialization and resolves
 * the unit's AdUnitInfo. loadAd queues a load that runs once initialization completes, while
 * isReady and showAd consult the cached ad and the shared cache through FullScreenAdManager. The
 * bid price belongs to each instance: sendBidPrice or sfp sets it, and it then feeds the readiness
 * checks, showing and the win notice. Rates given to sfp are also collected in a set that every
 * instance shares.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.CachedAdExpiry
import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdCacheUtils
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdNoticeSender
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AoFlagLambda
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.core.FullScreenAdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class CrackleAppOpenAd @Keep constructor(
    internal val context: Context,
    adUnitId: String?
) {
    private val adUnitId: String?

    internal var adUnitInfo: AdUnitInfo
    internal var bidPrice = 0.0
    internal var cachedAd: CachedAd? = null
    internal var listener: CrackleAdListener? = null

    @Keep
    constructor(context: Context) : this(context, null)

    init {
        CrackleSdk.initialize(context) { }
        this.adUnitId = adUnitId

        adUnitInfo = AdCacheManager.findAdUnitInfo(AdFormat2.AO, adUnitId)
    }

    @Keep
    fun isReady(): Boolean {
        cachedAd = CachedAdExpiry.unexpiredOrNull(cachedAd)
        if (cachedAd != null) return true

        // AoFlagLambda receives this holder and may set it. The value is read as soon as
        // fetchCachedAds returns, so isReady returns true only if the flag was set during that
        // call.
        val readyFlag = Ref.BooleanRef()

        FullScreenAdManager.fetchCachedAds(
            adUnitInfo,
            bidPrice,
            AoFlagLambda(adUnitInfo, readyFlag)
        )

        return readyFlag.element
    }

    @Keep
    fun loadAd() {
        val adRequestId = System.currentTimeMillis().toString()
        CrackleSdk.initialize(context) { AppOpenAdLoadAction(this, adRequestId)() }
    }

    @Keep
    fun sendBidPrice(price: Double) {
        // Bids one cent above the given price, e.g. 1.50 becomes 1.51.
        bidPrice = price + 0.01
    }

    @Keep
    fun sendLossNotice(price: Double) {
        cachedAd = CachedAdExpiry.unexpiredOrNull(cachedAd)

        // A null unit id is reported as an empty string.
        AdNoticeSender.sendLossNotice(
            AdFormat2.AO,
            this.adUnitId ?: "",
            price,
            cachedAd
        )
    }

    @Keep
    fun sendWinNotice() {
        AdNoticeSender.sendWinNotice(
            AdFormat2.AO,
            this.adUnitId ?: "",
            bidPrice,
            cachedAd
        )
    }

    @Keep
    fun setListener(listener: CrackleAdListener) {
        this.listener = listener
    }

    @Keep
    fun sfp(rate: Double) {
        // Records the rate in the companion set shared by all instances. As a set it keeps one
        // copy of a repeated rate, in first-seen order.
        synchronized(mediationRate) {
            mediationRate.add(rate)
        }

        // Unlike sendBidPrice, the rate is used as given, with no added cent.
        bidPrice = rate
    }

    @Keep
    fun showAd(activity: Activity) {
        cachedAd = CachedAdExpiry.unexpiredOrNull(cachedAd)
        FullScreenAdManager.showFullScreenAd(
            activity, cachedAd, adUnitInfo, bidPrice, listener,
            AppOpenLoadAndCacheRef(this), ShowAppOpenAdCallback(activity, this)
        )
    }

    companion object {
        /** The app-open waterfall. */
        internal val adWaterfall = AdWaterfallLoader
        internal val initialized = AtomicBoolean(false)
        private val mediationRate: MutableSet<Double> = Collections
            .synchronizedSet(LinkedHashSet<Double>())
    }
}
