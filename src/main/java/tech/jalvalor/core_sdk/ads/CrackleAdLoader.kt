package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.checkAndMarkAdRequested

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdCacheUtils
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdNoticeSender
import tech.jalvalor.core_sdk.core.AdReturnedTracker
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.core.ErrorReporter
import tech.jalvalor.core_sdk.core.FrequencyCapper
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Loads banner and native ads for an ad unit.
 *
 * Cached ads are served when their eCPM is high enough, otherwise new ads are requested.
 * The loader also keeps the currently served ad, returns it to the cache or destroys it,
 * and forwards bid prices as well as win and loss notices.
 */
class CrackleAdLoader(
    val context: Context,
    val adSizes: List<AdFormat2>,
    val adUnitId: String,
    val nativeAdCallback: ((CrackleNativeAd) -> Unit),
    val crackleAdViewCallback: ((CrackleAdView) -> Unit)?,
    val listener: CrackleAdViewAdListener?
) {
    companion object {
        val adRequester = CrackleAdLoader2

        val sdkInitialized = AtomicBoolean(false)

        val adLoadInProgress = AtomicBoolean(false)

        /**
         * Holds the floors recorded by sfp and is shared by every loader in the process.
         * synchronizedSet locks on the set itself, so the synchronized blocks around compound
         * checks use the same monitor.
         */
        val bidPriceSet: MutableSet<Double> =
            Collections.synchronizedSet(LinkedHashSet<Double>())

        /**
         * Serves a cached unified ad if one is available, otherwise requests a new one.
         *
         * @param adLoader Loader instance that holds the current ad
         * @param onComplete Optional callback invoked after the ad view has been delivered
         * @param crackleAdViewCallback Callback that receives the created ad view
         * @param effectiveAdUnitInfo Ad unit used to look up cached ads and to request new ones
         * @param displayRequestId ID used to track this load request
         */
        fun loadUnifiedAd(
            adLoader: CrackleAdLoader,
            onComplete: ((Unit) -> Unit)?,
            crackleAdViewCallback: ((CrackleAdView) -> Unit)?,
            effectiveAdUnitInfo: AdUnitInfo,
            displayRequestId: String
        ) {
            try {
                // A destroyed loader returns silently, with no listener callback.
                if (adLoader.destroyed.get()) return

                val ad = AdCacheUtils.getCachedBannerAd(
                    effectiveAdUnitInfo,
                    adLoader.bidPrice,
                    AdFormat2.Unified()
                )

                // This is the ceiling a cached ad must beat. It applies only when throttling is
                // enabled, bidding is on and no caller price is set (bidPrice 0.0). Example: ratio
                // 2.0 and bidDiscount 0.25 give 2.0 * 0.75 = 1.5, so only an ad with eCpm above
                // 1.5 is served. Without a record for the ad unit the ceiling is 0.0.
                val throttledCeilingCPM =
                    if (AdCacheManager.config.enabled && effectiveAdUnitInfo.biddingEnabled && adLoader.bidPrice == 0.0)
                        synchronized(AdCacheManager.throttleState) {
                            val hierarchyKey = effectiveAdUnitInfo.adUnitId
                            val grantRatio =
                                AdCacheManager.throttleState.records.find { it.key == hierarchyKey }?.ratio
                                    ?: 0.0
                            grantRatio * (1 - effectiveAdUnitInfo.bidDiscount)
                        } else 0.0

                // The comparison is strict, so a cached ad whose eCpm equals the ceiling is not
                // served and a new request is made instead.
                if (ad != null && throttledCeilingCPM < ad.bid.eCpm) {
                    if (!AdReturnedTracker.markAdReturned(displayRequestId)) {
                        // Must run before currentAd is replaced. destroyAd acts on currentAd, so
                        // it releases the previous ad or returns it to the cache, not the one
                        // about to be shown.
                        adLoader.destroyAd()
                        adLoader.currentAd = ad
                        synchronized(AdCacheManager.cacheAd) {
                            AdCacheManager.cacheAd.remove(ad)
                        }

                        // Only ads like this are kept in pendingAds. While they are unexpired,
                        // destroyAd finds them there by adKey and moves them back into cacheAd.
                        val isPendingTransition = ad.adUnitInfo.refreshInterval != 0 &&
                                ad.adUnitInfo.refreshInterval != 1 &&
                                ad.adKey.isNotEmpty()
                        if (isPendingTransition) {
                            synchronized(AdCacheManager.pendingAds) {
                                AdCacheManager.pendingAds.add(ad)
                            }
                        }

                        FrequencyCapper.recordAdImpression(ad.adUnitInfo)

                        // View creation and callbacks run on the main thread in the process
                        // lifecycle scope, so they are not tied to an activity's lifecycle.
                        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                            tech.jalvalor.core_sdk.ads.AdViewSetupCoroutine(adLoader, ad, { adLoader.nativeAdCallback(it as CrackleNativeAd) }) {
                                crackleAdViewCallback?.invoke(it)
                                onComplete?.invoke(Unit)
                            }(this)
                        }

                        if (AdCacheManager.isCacheFull(effectiveAdUnitInfo)) {
                            // Uses a fresh timestamp as the request ID, so this request is tracked
                            // apart from displayRequestId and carries no retry callback.
                            adRequester.requestAd(
                                adLoader.context,
                                adLoader.adSizes,
                                effectiveAdUnitInfo,
                                System.currentTimeMillis().toString(),
                                adLoader.listener,
                                adLoader.bidPrice
                            )
                        }
                    }
                } else {
                    // On the first pass for this request ID, the new request carries a callback
                    // that re-runs this method with the same ID, so a fresh ad can then be taken
                    // from the cache.
                    if (!checkAndMarkAdRequested(displayRequestId)) {
                        adRequester.requestAd(
                            adLoader.context,
                            adLoader.adSizes,
                            effectiveAdUnitInfo,
                            displayRequestId,
                            adLoader.listener,
                            adLoader.bidPrice,
                            true,
                            {
                                loadUnifiedAd(
                                    adLoader,
                                    onComplete,
                                    crackleAdViewCallback,
                                    effectiveAdUnitInfo,
                                    displayRequestId
                                )
                            })
                    } else {
                        // Reached when the ID is already marked as requested, such as on the
                        // re-run from the callback above. noFill is reported only if the ID was
                        // not yet marked as returned.
                        if (!AdReturnedTracker.markAdReturned(displayRequestId)) {
                            adLoader.listener?.onAdFailedToLoad(AdErrors.noFill)
                        }
                    }
                }
            } catch (e: Throwable) {
                // Failures are logged and not rethrown, and the listener is not told.
                ErrorReporter.logErrorWithDefaults(
                    e.stackTraceToString(),
                    "LOAD_UNIFIED_AD_EXCEPTION"
                )
            }
        }

        /**
         * Serves a cached native ad if one is available, otherwise requests a new one.
         *
         * @param adLoader Loader instance that holds the current ad
         * @param nativeAdCallback Callback that receives the native ad
         * @param effectiveAdUnitInfo Ad unit used to look up cached ads and to request new ones
         * @param displayRequestId ID used to track this load request
         */
        fun loadNativeAd(
            adLoader: CrackleAdLoader,
            nativeAdCallback: ((CrackleNativeAd) -> Unit),
            effectiveAdUnitInfo: AdUnitInfo,
            displayRequestId: String
        ) {
            try {
                if (adLoader.destroyed.get()) return
                // Same flow as loadUnifiedAd, but it uses getCachedAd and requestBannerAd.
                val ad = AdCacheUtils.getCachedAd(effectiveAdUnitInfo, adLoader.bidPrice)
                val throttledCeilingCPM =
                    if (AdCacheManager.config.enabled && effectiveAdUnitInfo.biddingEnabled && adLoader.bidPrice == 0.0)
                        synchronized(AdCacheManager.throttleState) {
                            val hierarchyKey = effectiveAdUnitInfo.adUnitId
                            val grantRatio =
                                AdCacheManager.throttleState.records.find { it.key == hierarchyKey }?.ratio
                                    ?: 0.0
                            grantRatio * (1 - effectiveAdUnitInfo.bidDiscount)
                        } else 0.0

                if (ad != null && throttledCeilingCPM < ad.bid.eCpm) {
                    if (!AdReturnedTracker.markAdReturned(displayRequestId)) {
                        adLoader.destroyAd()
                        adLoader.currentAd = ad
                        synchronized(AdCacheManager.cacheAd) {
                            AdCacheManager.cacheAd.remove(ad)
                        }

                        val isPendingTransition = ad.adUnitInfo.refreshInterval != 0 &&
                                ad.adUnitInfo.refreshInterval != 1 &&
                                ad.adKey.isNotEmpty()
                        if (isPendingTransition) {
                            synchronized(AdCacheManager.pendingAds) {
                                AdCacheManager.pendingAds.add(ad)
                            }
                        }

                        FrequencyCapper.recordAdImpression(ad.adUnitInfo)

                        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                            tech.jalvalor.core_sdk.ads.NativeAdLoadContinuation(adLoader, ad, nativeAdCallback)()
                        }

                        if (AdCacheManager.isCacheFull(effectiveAdUnitInfo)) {
                            adRequester.requestBannerAd(
                                adLoader.context,
                                effectiveAdUnitInfo,
                                System.currentTimeMillis().toString(),
                                adLoader.listener,
                                adLoader.bidPrice
                            )
                        }
                    }
                } else {
                    if (!checkAndMarkAdRequested(displayRequestId)) {
                        adRequester.requestBannerAd(
                            adLoader.context,
                            effectiveAdUnitInfo,
                            displayRequestId,
                            adLoader.listener,
                            adLoader.bidPrice,
                            true,
                            {
                                loadNativeAd(
                                    adLoader,
                                    nativeAdCallback,
                                    effectiveAdUnitInfo,
                                    displayRequestId
                                )
                            })
                    } else {
                        if (!AdReturnedTracker.markAdReturned(displayRequestId)) {
                            adLoader.listener?.onAdFailedToLoad(AdErrors.noFill)
                        }
                    }
                }
            } catch (e: Throwable) {
                ErrorReporter.logErrorWithDefaults(
                    e.stackTraceToString(),
                    "LOAD_NATIVE_AD_EXCEPTION"
                )
            }
        }
    }

    /**
     * 0.0 means no caller price. Only then is the throttle ceiling applied when loading.
     */
    internal var bidPrice = 0.0

    private var currentAd: CachedAd? = null

    internal var adView: CrackleAdView? = null

    internal val destroyed = AtomicBoolean(false)

    private val waitingForBid = AtomicBoolean(true)

    /**
     * Builder responsible for assembling a [CrackleAdLoader] with the required configuration.
     *
     * It allows to:
     *  - Select the desired ad sizes using [forCrackleAdView]
     *  - Set the native ad callback via [forNativeAd]
     *  - Attach a [CrackleAdViewAdListener] for ad events
     *  - Initialize the SDK and build the loader instance
     *
     * @param context  Context used for initialization
     * @param adUnitId Identifier of the ad unit
     */
    class Builder @Keep constructor(
        private val context: Context,
        private val adUnitId: String
    ) {
        private var nativeAdCallback: ((CrackleNativeAd) -> Unit)? = null
        private var crackleAdViewCallback: ((CrackleAdView) -> Unit)? = null
        private var listener: CrackleAdViewAdListener? = null
        private val adSizes = ArrayList<AdFormat2>()

        @Keep
        constructor(context: Context) : this(context, "")

        /**
         * Constructs and returns a [CrackleAdLoader] instance.
         *
         * It is responsible for:
         *  - Initializing the Crackle SDK
         *  - Validating that a native ad callback was set
         *
         * @return A configured [CrackleAdLoader]
         */
        @Keep
        fun build(): CrackleAdLoader {
            // The SDK is initialized before validation, so initialization happens even when build
            // then throws.
            CrackleSdk.initialize(context) {}

            // A native callback is required even when only banner sizes are used. Without
            // forNativeAd, build throws IllegalArgumentException.
            nativeAdCallback ?: throw (IllegalArgumentException(
                context.resources.getString(R.string.native_ad_error_txt)
            )
                    )
            return CrackleAdLoader(
                context = context,
                adSizes = adSizes,
                adUnitId = adUnitId,
                nativeAdCallback = nativeAdCallback!!,
                crackleAdViewCallback = crackleAdViewCallback,
                listener = listener
            )
        }

        @Keep
        fun forNativeAd(callback: (CrackleNativeAd) -> Unit): Builder {
            this.nativeAdCallback = callback
            return this
        }

        /**
         * Configures requested ad sizes and the callback for CrackleAdView creation.
         *
         * The sizes are converted to ad formats and sorted by a fixed priority.
         *
         * @param callback Callback is triggered with the created ad view.
         * @param adSizes Desired ad sizes (banner, large banner, rectangle etc.).
         */
        @Keep
        fun forCrackleAdView(
            callback: (CrackleAdView) -> Unit,
            vararg adSizes: AdSize
        ): Builder {
            // At least one size is required.
            if (adSizes.isEmpty()) throw (IllegalArgumentException(context.resources.getString(R.string.banner_ad_size_txt)))
            this.crackleAdViewCallback = callback

            // Priority used to sort the requested formats
            val priority = listOf(
                AdFormat2.LeU.label,
                AdFormat2.AU(0).label,
                AdFormat2.CU(0, 0).label
            )
            // Each call appends to the list, and the sort orders only this call's sizes, not ones
            // added before.
            this.adSizes.addAll(adSizes.map { adFormat ->
                when (adFormat) {
                    AdSize.BANNER -> AdFormat2.Unified()
                    is AdSize.BANNER.CollapsibleBanner -> AdFormat2.Unified(
                        p = adFormat.position
                    )

                    AdSize.LARGE -> AdFormat2.LU()
                    is AdSize.LARGE.CollapsibleLargeBanner -> AdFormat2.LU(
                        adFormat.position
                    )

                    AdSize.RECTANGLE -> AdFormat2.RU
                    AdSize.LEADERBOARD -> AdFormat2.LeU
                    is AdSize.ADAPTIVE -> AdFormat2.AU(w = adFormat.width)
                    is AdSize.ADAPTIVE.CollapsibleAdaptive -> AdFormat2.AU(
                        adFormat.width,
                        adFormat.position
                    )

                    is AdSize.CUSTOM -> {
                        // Known custom sizes map to fixed formats: 320x50 to Unified, 320x90 or
                        // 320x100 to LU, 300x250 to RU and 728x90 to LeU. Any other size becomes
                        // CU.
                        if (adFormat.width == 320 && adFormat.height == 50) AdFormat2.Unified()
                        else if (adFormat.width == 320 && (adFormat.height == 90 || adFormat.height == 100)) {
                            AdFormat2.LU()
                        } else if (adFormat.width == 300 && adFormat.height == 250) AdFormat2.RU
                        else if (adFormat.width == 728 && adFormat.height == 90) AdFormat2.LeU
                        else AdFormat2.CU(
                            adFormat.width,
                            adFormat.height
                        )
                    }
                }
                    }.sortedWith(AdTypeOrderComparator(priority)))
            return this
        }

        /**
         * Attaches a [CrackleAdViewAdListener] to receive ad events.
         *
         * @param crackleAdViewAdListener Listener implementation for ad events.
         *
         * @return The same [Builder] instance, allowing for method chaining.
         */
        @Keep
        fun withCrackleListener(crackleAdViewAdListener: CrackleAdViewAdListener): Builder {
            listener = crackleAdViewAdListener
            return this
        }
    }

    private fun destroyAd() {
        try {

            currentAd?.let {
                // A still valid ad with a key goes back from the returned ads into the cache
                if (
                    it.adUnitInfo.refreshInterval != 0 &&
                                it.adUnitInfo.refreshInterval != 1 &&
                    it.adKey.isNotEmpty() &&
                    it.expiresAt > System.currentTimeMillis()
                ) {
                    // The nested lock order is pendingAds, then cacheAd. Other code that takes
                    // both locks must use the same order.
                    synchronized(AdCacheManager.pendingAds) {
                        val iterator = AdCacheManager.pendingAds.iterator()
                        while (iterator.hasNext()) {
                            val pending = iterator.next()
                            if (pending.adKey == it.adKey) {
                                iterator.remove()
                                synchronized(AdCacheManager.cacheAd) {
                                    AdCacheManager.cacheAd.add(pending)
                                    // Keeps the cache ordered by eCPM after the insert. With one
                                    // entry there is nothing to sort.
                                    if (AdCacheManager.cacheAd.size > 1) {
                                        Collections.sort(
                                            AdCacheManager.cacheAd,
                                            AdEcpmSortComparator()
                                        )
                                    }
                                }
                                currentAd = null
                                // Returning here skips destroying the native ad or the view,
                                // because the ad object is back in the cache.
                                return
                            }
                        }
                    }
                }

                // Native ads are released through the SSP adapter registered under sspName, and
                // nothing is destroyed if none is registered. Other ads are released through
                // adView.
                if (it.ad is CrackleNativeAd) {
                    (synchronized(AdCacheManager.sspMap) {
                        AdCacheManager.sspMap[it.sspName]
                    })?.destroyNativeAd(it.ad)
                } else {
                    adView?.destroyAd()
                }
            }

            currentAd = null
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "DESTROY_AD_LOADER_EXCEPTION"
            )
        }
    }

    private fun requestAd(adFormat: AdFormat2, loadAd: (AdUnitInfo) -> Unit) {
        synchronized(bidPriceSet) {
            // Fails fast with noFill when a floor recorded by sfp, plus the 0.01 added by
            // sendBidPrice, equals bidPrice. Example: sfp(1.2) then sendBidPrice(1.2) stores
            // 1.2 + .01, and the check adds 0.01 to each floor the same way. The set is shared by
            // every loader.
            if (bidPriceSet.any { it + 0.01 == bidPrice }) {
                listener?.onAdFailedToLoad(AdErrors.noFill)
                return
            }
        }

        val adUnitInfo = AdCacheManager.findAdUnitInfo(adFormat, adUnitId)
        loadAd(adUnitInfo)
        AdStatsRecorder.recordLaunchTime(adUnitInfo.adUnitId)
    }

    /**
     * Destroys the current ad and marks the loader as destroyed.
     *
     * Later load attempts return early, and [destroyAd] releases the current ad.
     */
    @Keep
    fun destroy() {
        // Set before destroyAd so that loads starting from now on return early without touching
        // currentAd.
        destroyed.set(true)
        destroyAd()
    }

    @Keep
    fun loadAd() {
        // With sizes from forCrackleAdView the first size picks a unified unit, else a native one;
        // the request starts once the SDK is up.
        try {
            val displayRequestId = System.currentTimeMillis().toString()
            CrackleSdk.initialize(context) {
                if (adSizes.isNotEmpty()) {
                    requestAd(adSizes[0]) { loadUnifiedAd(this, null, crackleAdViewCallback, it, displayRequestId) }
                } else {
                    requestAd(AdFormat2.N) { loadNativeAd(this, nativeAdCallback, it, displayRequestId) }
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "LOAD_AD_LOADER_EXCEPTION")
        }
    }

    /**
     * Sets the bid price supplied by the caller.
     *
     * @param bidPrice Bid price (CPM).
     */
    @Keep
    fun sendBidPrice(bidPrice: Double) {
        waitingForBid.set(false)
        // The stored bid is 0.01 above the given price. sendBidPrice(1.2) keeps 1.21, and
        // sendWinNotice reports this raised value.
        this.bidPrice = bidPrice + .01
    }

    /**
     * Sends a bid loss notice for the current ad.
     *
     * The current ad is destroyed first if there is none or it has expired.
     *
     * @param price Winning price (CPM).
     */
    @Keep
    fun sendLossNotice(price: Double) {
        // destroyAd clears currentAd, so an expired ad goes to the notice as null.
        if (currentAd == null || currentAd!!.expiresAt <= System.currentTimeMillis()) {
            destroyAd()
        }
        // Requires at least one format from forCrackleAdView, because an empty adSizes list throws
        // here.
        AdNoticeSender.sendLossNotice(adSizes[0], adUnitId, price, currentAd)
    }

    /**
     * Sends a bid win notice for the current ad.
     */
    @Keep
    fun sendWinNotice() {
        AdNoticeSender.sendWinNotice(adSizes[0], adUnitId, bidPrice, currentAd)
    }

    /**
     * Sets the floor price for the ad request.
     *
     * @param price Floor price (CPM).
     */
    @Keep
    fun sfp(price: Double) {
        waitingForBid.set(true)
        synchronized(bidPriceSet) { bidPriceSet.add(price) }
        // Unlike sendBidPrice, this stores the floor without the 0.01 step. The floor also stays
        // in the shared set, which this class never clears.
        bidPrice = price
    }

    /**
     * Creates a [CrackleAdView] for the cached ad and hands it to the caller.
     *
     * When [crackleAdViewCallback] is set, the view is passed to it, [onComplete] is invoked
     * and the view is kept as [adView].
     *
     * @param ad The cached ad to be shown.
     * @param crackleAdViewCallback Optional callback that receives the created [CrackleAdView].
     * @param onComplete Optional callback invoked after the view has been delivered.
     */
    internal suspend fun AdViewSetupCoroutine(
        ad: CachedAd,
        crackleAdViewCallback: ((CrackleAdView) -> Unit)? = null,
        onComplete: ((Unit) -> Unit)? = null
    ) {
        val crackleAdView = CrackleAdView(context).apply {
            setAdUnit(adUnitId)
            this.ad = ad
        }
        kotlinx.coroutines.coroutineScope { with(crackleAdView) { addAdView(ad) } }

        // Without a callback the view is created but neither delivered nor kept, and onComplete is
        // not called.
        if (crackleAdViewCallback != null) {
            crackleAdViewCallback.invoke(crackleAdView)
            onComplete?.invoke(Unit)
            // adView is set only after both callbacks return. destroyAd releases non-native ads
            // through it.
            adView = crackleAdView
        }
    }

    /**
     * Delivers the cached native ad to the caller.
     *
     * @param ad Cached native ad entry
     */
    private suspend fun NativeAdLoadContinuation(
        ad: CachedAd,
        nativeAdCallback: ((CrackleNativeAd) -> Unit)
    ) {
        nativeAdCallback.invoke(ad.ad as CrackleNativeAd)
    }

}
