/*
 * Hosts banner ads inside a FrameLayout. A caller sets sizes, an ad unit and a listener, then
 * calls loadAd, which initializes the SDK and runs an AdViewReloadAction for the first ad format.
 * requestAd either shows a cached banner whose eCPM beats the computed floor, or starts a network
 * request through the shared loader. destroyAd either returns a still-valid refresh-cycle ad to
 * the shared cache or destroys it through its SSP. The shared lists Utils.cacheAd,
 * Utils.adReturnedCacheAd and Utils.sspMap are each locked on themselves, and setAdSizes must run
 * before loadAd because adFormats[0] is read there.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.TextViewRemover

import tech.jalvalor.core_sdk.core.AdCacheUtils

import tech.jalvalor.core_sdk.core.checkAndMarkAdRequested

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.ActivityAdViewRegistry
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdNoticeSender
import tech.jalvalor.core_sdk.core.AdReturnedTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.core.ErrorReporter
import tech.jalvalor.core_sdk.core.FrequencyCapper
import tech.jalvalor.core_sdk.core.Utils
import tech.jalvalor.core_sdk.core.launchSspLoad
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * A view that shows one ad at a time in the field ad and swaps it through destroyAd and addAdView.
 */
class CrackleAdView : FrameLayout {

    @Keep
    constructor(context: Context) : super(context) {
        // Every constructor starts SDK initialization, so it is already under way before loadAd
        // asks for it again.
        initSdk()
    }

    @Keep
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initSdk()
    }

    @Keep
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle,
    ) {
        initSdk()
    }

    /**
     * The currently shown cached ad, or null when nothing is shown. requestAd assigns it only
     * after destroyAd has released the previous one.
     */
    internal var ad: CachedAd? = null
    /**
     * Filled and sorted by setAdSizes. The first entry selects the ad unit info in loadAd and
     * scheduleRefresh, and destroy empties the list.
     */
    internal val adFormats = ArrayList<AdFormat2>()
    /**
     * Empty until setAdUnit is called. It is passed with the first format to Utils.getAdUnitInfo.
     */
    internal var adUnitId = ""
    /**
     * Passed to the loader as isFirstAdRequest on network requests.
     */
    internal val refreshEnabled = AtomicBoolean(true)
    private var refreshRunnable: Runnable? = null
    internal var listener: CrackleAdViewAdListener? = null
    /**
     * Set once by destroy. requestAd checks it so a destroyed view starts no new requests.
     */
    private val isDestroyed = AtomicBoolean(false)

    /**
     * A value of 0.0 means no explicit price was set, which makes requestAd use the stored floor
     * instead. sfp sets it to its argument, and sendBidPrice sets it to its argument plus 0.01.
     */
    internal var bidPrice = 0.0
    /**
     * True after sfp and false after sendBidPrice.
     */
    private val bidTracking = AtomicBoolean(true)

    @Keep
    fun loadAd() {
        // The first ad size picks the ad unit, as for refreshes; the request starts once the SDK is up.
        try {
            // If setAdSizes was never called, this index throws. The catch below logs the error
            // and no request is made.
            val adUnitInfo = Utils.getAdUnitInfo(adFormats[0], adUnitId)
            // The current time in milliseconds becomes the request id, which the returned and
            // requested trackers key on.
            val adRequestId = System.currentTimeMillis().toString()
            // The reload action runs only inside the initialize callback, so the request waits for
            // the SDK.
            CrackleSdk.initialize(context) { AdViewReloadAction(this, adUnitInfo, adRequestId)() }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "LOAD_AD_VIEW_EXCEPTION")
        }
    }

    @Keep
    fun destroy() {
        // Guard against double destruction
        if (isDestroyed.getAndSet(true)) return

        // Cancel refresh timer
        cancelRefresh()

        // Remove from activity registry
        ActivityAdViewRegistry.removeActivityAdView(this)

        // Destroy current ad (handles cache-push for continuous refresh)
        destroyAd()

        // Clear references
        listener = null
        // With the formats gone, scheduleRefresh does nothing and both notice methods return
        // before sending.
        adFormats.clear()
    }

    fun initSdk() {
        CrackleSdk
            .initialize(context) {
                onSdkInitialized()
            }
    }

    private fun onSdkInitialized() {
    }

    private fun onRefreshTick(adView: CrackleAdView) {
    }

    /**
     * Only the runnable stored by the last scheduleRefresh is removed.
     */
    fun cancelRefresh() {
        refreshRunnable?.let { Utils.handler.removeCallbacks(it) }
    }

    fun scheduleRefresh() {
        try {
            // Views listed in ActivityAdViewRegistry never get a refresh timer from here.
            if (adFormats.isNotEmpty() && !ActivityAdViewRegistry.isActivityAdView(this)) {
                val adUnitInfo = Utils.getAdUnitInfo(adFormats[0], adUnitId)
                // A refresh time of 0 disables the refresh cycle
                if (adUnitInfo.refreshTime != 0) {
                    // Cancelling first keeps at most one refresh tick pending for this view.
                    cancelRefresh()
                    // Refresh time is in seconds: for example, 30 becomes a delay of 30000 ms.
                    val delayMillis = adUnitInfo.refreshTime * 1000L
                    val runnable = Runnable { onRefreshTick(this) }
                    refreshRunnable = runnable
                    Utils.handler.postDelayed(runnable, delayMillis)
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "AD_VIEW_REFRESH_AD_EXCEPTION")
        }
    }

    fun destroyAd() {
        try {
            // A local copy gives the checks below a stable value even if the ad field changes.
            val crackleAd = ad
            if (crackleAd != null) {
                // Push refresh-cycle ad back to cache for continuous refresh,
                // BUT only if it has not expired - expired ads must be destroyed
                if (crackleAd.adInfo.refreshInterval != 0 &&
                    crackleAd.adInfo.refreshInterval != 1 &&
                    crackleAd.bundle.isNotEmpty() &&
                    crackleAd.expiredTime > System.currentTimeMillis()
                ) {
                    // Move from the returned ads back to cacheAd for reuse
                    synchronized(Utils.adReturnedCacheAd) {
                        // The returned ad is matched by bundle equality, and only the first match
                        // is moved back into cacheAd. The lock on cacheAd is taken while
                        // adReturnedCacheAd is still held, so any other code that needs both must
                        // lock them in this order.
                        val iterator = Utils.adReturnedCacheAd.iterator()
                        while (iterator.hasNext()) {
                            val pendingAd = iterator.next()
                            if (pendingAd.bundle == crackleAd.bundle) {
                                iterator.remove()
                                // Add back to cache for reuse
                                synchronized(Utils.cacheAd) {
                                    Utils.cacheAd.add(pendingAd)
                                    if (Utils.cacheAd.size > 1) {
                                        // Re-sorting by AdEcpmOrderComparator keeps the cache in
                                        // that comparator's order after the insert.
                                        Utils.cacheAd.sortWith(AdEcpmOrderComparator())
                                    }
                                }
                                ad = null
                                removeAllViews()
                                // Returning here skips the SSP destroy, so the reused ad object
                                // stays alive in the cache.
                                return
                            }
                        }
                    }
                }

                // Destroy the ad via its SSP
                val sspInstance = synchronized(Utils.sspMap) { Utils.sspMap[crackleAd.ssp] }
                // The ad payload is a list. Its last element goes to the SSP for destruction,
                // while addAdView shows the first element.
                val nativeAd = crackleAd.ad as? List<*>
                if (nativeAd != null) {
                    val lastAd = nativeAd.lastOrNull()
                    if (lastAd != null) {
                        sspInstance?.destroyBannerAd(lastAd)
                        // TextViewRemover runs on the main thread in the process lifecycle scope,
                        // because this method may be called from another thread.
                        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                            TextViewRemover(this@CrackleAdView).remove()
                        }
                    }
                }
            }
            // Reached when there is no ad, the ad is not reusable, or no returned entry matched
            // its bundle.
            ad = null
            removeAllViews()
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "DESTROY_AD_VIEW_EXCEPTION")
        }
    }

    fun requestAd(
        adRequestId: String,
        adUnitInfo: AdUnitInfo,
    ) {
        try {
            if (isDestroyed.get()) return

            // Looks up a cached banner ad for this unit, using the current bidPrice and the plain
            // banner format.
            val cachedAd =
                AdCacheUtils.getCachedBannerAd(
                    adUnitInfo,
                    bidPrice,
                    AdFormat2.B(),
                )
            var floorPrice = 0.0
            // Without an explicit floor value, use the stored floor of this ad unit, reduced by its discount
            if (Utils.config.priceFloorEnabled && adUnitInfo.floorEnabled && bidPrice == 0.0) {
                synchronized(Utils.priceFloors) {
                    val priceFloor = Utils.priceFloors.floors.firstOrNull { it.adUnitId == adUnitInfo.id }
                    if (priceFloor != null) {
                        floorPrice = priceFloor.price
                    }
                    floorPrice *= 1 - adUnitInfo.floorDiscount
                }
            }
            // The cached ad must beat the floor strictly. A floor of 0.80 and an eCPM of 0.80
            // takes the network branch instead.
            if (cachedAd != null && floorPrice < cachedAd.adResponse.eCpm) {
                // Cache hit - show it unless a response was already returned for this request
                if (!AdReturnedTracker.markAdReturned(adRequestId)) {
                    // The previous ad is released first, either back to the cache or destroyed,
                    // before the new one takes the field.
                    destroyAd()
                    ad = cachedAd
                    synchronized(Utils.cacheAd) {
                        // Removing the ad from the cache stops another view from being given the
                        // same ad.
                        Utils.cacheAd.remove(cachedAd)
                    }
                    // Track as returned ad for the refresh cycle
                    if (cachedAd.adInfo.refreshInterval != 0 &&
                        cachedAd.adInfo.refreshInterval != 1 &&
                        cachedAd.bundle.isNotEmpty()
                    ) {
                        // Refresh-cycle ads go into this list so that destroyAd can find them by
                        // bundle and push them back into the cache.
                        synchronized(Utils.adReturnedCacheAd) {
                            Utils.adReturnedCacheAd.add(cachedAd)
                        }
                    }
                    // Record impression at show time
                    if (adFormats.isNotEmpty()) {
                        // An impression is recorded only when ad formats are set.
                        FrequencyCapper.recordAdImpression(cachedAd.adInfo)
                    }

                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        // View changes happen on the main thread in the process lifecycle scope.
                        addAdView(cachedAd)
                    }

                    // Check if cache is full - if so, start normal ad request
                    if (Utils.isCacheFull(adUnitInfo)) {
                        // This request uses a fresh timestamp id, not adRequestId. It also passes
                        // no completion or refresh action.
                        loader.startAdRequest(
                            context = context,
                            adFormats = adFormats.toList(),
                            adUnitInfo = adUnitInfo,
                            adRequestId = System.currentTimeMillis().toString(),
                            listener = listener,
                            price = bidPrice,
                        )
                        return
                    }
                }
            } else {
                // Start a request unless one is already running for this id
                if (!checkAndMarkAdRequested(adRequestId)) {
                    // The reload action is passed as onAdLoadCompleted, and the refresh action is
                    // passed as refreshAd.
                    loader.startAdRequest(
                        context = context,
                        adFormats = adFormats.toList(),
                        adUnitInfo = adUnitInfo,
                        adRequestId = adRequestId,
                        listener = listener,
                        price = bidPrice,
                        notify = true,
                        isFirstAdRequest = refreshEnabled,
                        onAdLoadCompleted =
                            AdViewReloadAction(
                                this,
                                adUnitInfo,
                                adRequestId,
                            ),
                        refreshAd = AdViewRefreshAction(this),
                    )
                    return
                }
                // When a request is already marked for this id, noFill reaches the listener only
                // if no response was yet marked returned for it.
                if (!AdReturnedTracker.markAdReturned(adRequestId)) {
                    listener?.onAdFailedToLoad(AdErrors.noFill)
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "LOAD_AD_VIEW_EXCEPTION")
        }
    }

    /**
     * Declared as a CoroutineScope extension so requestAd can call it inside its launch block.
     */
    fun CoroutineScope.addAdView(crackleAd: CachedAd) {
        try {
            // Old children are cleared so that only one ad view is ever shown.
            removeAllViews()
            // The first list element is expected to be the banner ViewGroup. Any other type takes
            // the fallback branch.
            val adView = (crackleAd.ad as? List<*>)?.firstOrNull()
            val adBannerView = adView as? ViewGroup
            val adViewProcessed: View =
                if (adBannerView != null) {
                    val parent = adBannerView.parent as? ViewGroup
                    // The view is detached from any earlier parent because Android's addView
                    // throws if a child already has a parent.
                    parent?.removeView(adBannerView)
                    if (Utils.config.enableSspAttribution) {
                        synchronized(Utils.sspMap) {
                            val crackleAdSsp = Utils.sspMap[crackleAd.ssp]
                            if (crackleAdSsp != null && crackleAdSsp.isAdAttributionEnabled()) {
                                this@CrackleAdView.launchSspLoad(
                                    context,
                                    crackleAd.ssp,
                                )
                            }
                        }
                    }
                    // Existing FrameLayout params are kept and centered. Any other params type is
                    // replaced with centered WRAP_CONTENT params.
                    val adViewLayoutParams = adBannerView.layoutParams as? FrameLayout.LayoutParams
                    adViewLayoutParams?.gravity = Gravity.CENTER
                    adBannerView.layoutParams =
                        adViewLayoutParams
                            ?: FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                            ).apply {
                                gravity = Gravity.CENTER
                            }
                    adBannerView
                } else {
                    // The message reads the field ad, not the crackleAd parameter.
                    val message =
                        buildString {
                            append("Returned empty view ")
                            append("ad = $ad, ")
                            append("ad?.ad = ${ad?.ad}, ")
                            append("ad?.ssp = ${ad?.ssp}, ")
                            append("ad?.ad as? List<*> = ${ad?.ad as? List<*>}, ")
                            append("firstOrNull() = ${(ad?.ad as? List<*>)?.firstOrNull()}, ")
                            append("firstOrNull() is ViewGroup = ${(ad?.ad as? List<*>)?.firstOrNull() is ViewGroup}")
                            append("isAdDestroyed = $isDestroyed")
                        }
                    ErrorReporter.logErrorWithDefaults(message, "GET_VIEW_EXCEPTION")
                    // An empty FrameLayout is added so the container still gets a child.
                    FrameLayout(context)
                }
            addView(adViewProcessed)
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "ADD_AD_VIEW_EXCEPTION")
        }
    }

    /**
     * Sends the win notice for the current ad at the current bid price.
     */
    @Keep
    fun sendWinNotice() {
        // Returns without sending a notice when no format has been set.
        AdNoticeSender.sendWinNotice(adFormats.firstOrNull() ?: return, adUnitId, bidPrice, ad)
    }

    @Keep
    fun sendLossNotice(finalBidPrice: Double) {
        // Properly destroy ad if it's expired or null
        if (ad == null || (ad?.expiredTime ?: 0) <= System.currentTimeMillis()) {
            destroyAd()
        }
        AdNoticeSender.sendLossNotice(
            adFormat = adFormats.firstOrNull() ?: return,
            adUnitId = adUnitId,
            receivedEcpm = finalBidPrice,
            cachedAd = ad,
        )
    }

    @Keep
    fun setAdSizes(vararg adSizes: AdSize) {
        // Map AdSize to AdFormat2 and add to adFormats
        val adFormatPriority = listOf(AdFormat2.LeB.label, AdFormat2.AB(0).label, AdFormat2.CB(0, 0).label)
        // Formats are appended, so repeated calls accumulate. Only the new batch is sorted, and
        // that order decides which format loadAd uses.
        adFormats.addAll(
            adSizes
                .map { adSize ->
                    when (adSize) {
                        AdSize.BANNER -> AdFormat2.B()
                        is AdSize.BANNER.CollapsibleBanner -> AdFormat2.B(adSize.position)
                        AdSize.LARGE -> AdFormat2.LB()
                        is AdSize.LARGE.CollapsibleLargeBanner -> AdFormat2.LB(adSize.position)
                        AdSize.RECTANGLE -> AdFormat2.RB
                        AdSize.LEADERBOARD -> AdFormat2.LeB
                        is AdSize.ADAPTIVE -> AdFormat2.AB(adSize.width)
                        is AdSize.ADAPTIVE.CollapsibleAdaptive -> AdFormat2.AB(adSize.width, adSize.position)
                        is AdSize.CUSTOM -> {
                            // Standard fixed sizes map to their dedicated formats:
                            // - 320x50
                            // - 320x100 (or 320x90)
                            // - 300x250
                            // - 728x90
                            when {
                                // For example, 320x50 maps to B, 320x90 maps to LB, and 250x250
                                // falls through to CB(250, 250).
                                adSize.width == 320 && adSize.height == 50 -> AdFormat2.B()
                                adSize.width == 320 &&
                                    (adSize.height == 90 || adSize.height == 100) -> AdFormat2.LB()
                                adSize.width == 300 && adSize.height == 250 -> AdFormat2.RB
                                adSize.width == 728 && adSize.height == 90 -> AdFormat2.LeB
                                else -> AdFormat2.CB(adSize.width, adSize.height)
                            }
                        }
                    }
                }.sortedWith(AdTypeOrderComparator(adFormatPriority)),
        )
    }

    @Keep
    fun setAdUnit(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    @Keep
    fun setListener(crackleAdViewAdListener: CrackleAdViewAdListener) {
        this.listener = crackleAdViewAdListener
    }

    /**
     * Sets the floor value used for ad requests and records it in [mediationRates].
     */
    @Keep
    fun sfp(sfpValue: Double) {
        // The set keeps insertion order and ignores repeated values.
        bidTracking.set(true)
        synchronized(mediationRates) {
            mediationRates.add(sfpValue)
        }
        bidPrice = sfpValue
    }

    /**
     * Sets the bid price used for ad requests, raised by 0.01.
     */
    @Keep
    fun sendBidPrice(sfpValue: Double) {
        bidTracking.set(false)
        // For example, 1.50 becomes 1.51.
        bidPrice = sfpValue + 0.01
    }

    companion object {
        /**
         * One loader is shared by every CrackleAdView.
         */
        internal val loader = AdRequestLoader
        internal val sdkInitialized = AtomicBoolean(false)
        /**
         * Shared by every instance. It is a synchronized set, and sfp also locks it explicitly
         * around the add.
         */
        internal val mediationRates: MutableSet<Double> = Collections.synchronizedSet(LinkedHashSet<Double>())
    }
}
