/*
 * Wraps a mediated banner ad for one ad unit. Callers set sizes, ad unit, listener and price, then
 * call loadAd, which waits for the SDK and then runs MediationLoadLambda. requestAd either serves
 * the cached banner from AdCacheManager whose eCPM beats the throttle floor, or asks viewHelper to
 * load one and re-enters itself when that load completes. getView unwraps the served ad into a
 * ViewGroup and arms a refresh timer on AdCacheManager.handler. destroyCurrentAd either moves a
 * still-valid ad back from pendingAds into cacheAd or tears it down through its SSP; the shared
 * caches are always touched under their own locks.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.checkAndMarkAdRequested
import tech.jalvalor.core_sdk.core.launchSspLoad

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdCacheUtils
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdNoticeSender
import tech.jalvalor.core_sdk.core.AdReturnedTracker
import tech.jalvalor.core_sdk.core.ActivityAdViewRegistry
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.CachedAd2
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.ErrorReporter
import tech.jalvalor.core_sdk.core.FrequencyCapper
import tech.jalvalor.core_sdk.core.TextViewRemover
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

class CrackleMediationAdView @Keep constructor(context: Context) {

    companion object {
        internal val viewHelper = AdRequestHandler()
        internal val isInitialized = AtomicBoolean(false)
        /**
         * Shared by every instance; sfp adds each floor price it receives to this set.
         */
        private val mediationRates = Collections.synchronizedSet(mutableSetOf<Double>())

        private fun onInitialized() {}
        private fun onRefreshTimer(mediationAdView: CrackleMediationAdView) {}
    }

    private val context = context
    private var adView: ViewGroup? = null

    internal val adSizes = mutableListOf<AdFormat2>()
    internal var adUnitId: String = ""
    internal var listener: CrackleAdViewAdListener? = null

    /**
     * Passed to loadAds as isFirstAdRequest.
     */
    internal val canRefresh = AtomicBoolean(true)
    private val isDestroyed = AtomicBoolean(false)
    /**
     * sendBidPrice clears this flag and sfp sets it again.
     */
    private val bidPending = AtomicBoolean(true)
    /**
     * A value of 0.0 means no price was given, and only then does requestAd apply the throttle
     * floor ratio.
     */
    internal var bidPrice = 0.0
    /**
     * The ad being shown. Its ad field is a list whose first element is the view used by getView
     * and whose last element is the banner object handed to the SSP on destroy.
     */
    private var currentAd: CachedAd2? = null
    private var refreshRunnable: Runnable? = null

    /**
     * Clears currentAd and adView on every path except the catch, so the next requestAd starts
     * from an empty slot.
     */
    private fun destroyCurrentAd() {
        try {
            val ad = currentAd ?: run {
                currentAd = null
                return
            }
            // Only refreshable ads (interval not 0 or 1) that have an id and are unexpired are
            // recycled, and only when they are still found in pendingAds. Any other case falls
            // through to a full teardown.
            if (ad.adUnitInfo.refreshInterval != 0 && ad.adUnitInfo.refreshInterval != 1 && ad.adId.isNotEmpty() && ad.expiresAt > System.currentTimeMillis()) {
                // An ad that is still valid goes back into the cache instead of being destroyed
                synchronized(AdCacheManager.pendingAds) {
                    val iter = AdCacheManager.pendingAds.iterator()
                    while (iter.hasNext()) {
                        val pending = iter.next()
                        if (pending.adId == ad.adId) {
                            iter.remove()
                            synchronized(AdCacheManager.cacheAd) {
                                AdCacheManager.cacheAd.add(pending)
                                // Re-sorts after each insert so cacheAd stays ordered by
                                // AdEcpmComparator; a single entry needs no sort.
                                if (AdCacheManager.cacheAd.size > 1) {
                                    AdCacheManager.cacheAd.sortWith(AdEcpmComparator())
                                }
                            }
                            currentAd = null
                            return
                        }
                    }
                }
            }
            // A missing SSP entry leaves ssp null, so destroyBannerAd is skipped but the view is
            // still detached and cleared.
            val ssp: SSP? = synchronized(AdCacheManager.sspMap) {
                AdCacheManager.sspMap[ad.sspName]
            }
            // Detaches the container from its host layout before emptying it.
            adView?.parent?.let { parent ->
                (parent as? ViewGroup)?.removeView(adView)
            }
            adView?.removeAllViews()
            (ad.ad as? List<*>)?.lastOrNull()?.let { bannerAd ->
                ssp?.destroyBannerAd(bannerAd)
                adView?.let { view ->
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) { TextViewRemover(view).remove() }
                }
            }
            currentAd = null
            adView = null
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "DESTROY_AD_VIEW_EXCEPTION")
        }
    }

    fun requestAd(adRequestId: String, info: AdUnitInfo) {
        try {
            if (isDestroyed.get()) return

            val cached = AdCacheUtils.getCachedBannerAd(info, bidPrice, AdFormat2.B())
            // Floor example: a throttle ratio of 2.0 with a bidDiscount of 0.25 gives 1.5. A
            // cached ad with eCpm 1.2 then loses, because 1.5 >= 1.2, and a network load is made
            // instead.
            val ratio = if (AdCacheManager.config.cacheEnabled && info.floorEnabled && bidPrice == 0.0) {
                synchronized(AdCacheManager.throttleState) {
                    (AdCacheManager.throttleState.records.find { it.key == info.adUnitId }?.ratio ?: 0.0) * (1 - info.bidDiscount)
                }
            } else 0.0

            if (cached == null || ratio >= cached.bid.eCpm) {
                // A true result leads to a noFill report instead of another load; noFill is sent
                // only when markAdReturned returns false for this request id.
                if (checkAndMarkAdRequested(adRequestId)) {
                    if (!AdReturnedTracker.markAdReturned(adRequestId)) {
                        listener?.onAdFailedToLoad(AdErrors.noFill)
                    }
                } else {
                    viewHelper.loadAds(
                        context = context,
                        adFormat = adSizes.toList(),
                        adUnitInfo = info,
                        adRequestId = adRequestId,
                        listener = listener,
                        price = bidPrice,
                        useCache = true,
                        isFirstAdRequest = canRefresh,
                        onAdLoadCompleted = { requestAd(adRequestId, info) },
                        refreshAd = { onRefreshTimer(this) }
                    )
                }
            } else {
                // Served only when markAdReturned returns false for this id.
                if (!AdReturnedTracker.markAdReturned(adRequestId)) {
                    // The previous ad is released before currentAd is overwritten, so its view and
                    // SSP object are not orphaned.
                    destroyCurrentAd()
                    currentAd = cached
                    // The served ad leaves cacheAd. Refreshable ones are parked in pendingAds,
                    // where destroyCurrentAd can find them and return them to the cache.
                    synchronized(AdCacheManager.cacheAd) { AdCacheManager.cacheAd.remove(cached) }
                    if (cached.adUnitInfo.refreshInterval != 0 && cached.adUnitInfo.refreshInterval != 1 && cached.adId.isNotEmpty()) {
                        synchronized(AdCacheManager.pendingAds) { AdCacheManager.pendingAds.add(cached) }
                    }
                    // adSizes is emptied by destroy, and then no impression is recorded.
                    if (adSizes.isNotEmpty()) {
                        FrequencyCapper.recordAdImpression(cached.adUnitInfo)
                    }
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) { AdViewLoadedCoroutine(this@CrackleMediationAdView, cached)(this) }
                    // When isCacheFull returns true, a second load starts with a fresh timestamp
                    // id and without completion or refresh callbacks.
                    if (AdCacheManager.isCacheFull(info)) {
                        viewHelper.loadAds(
                            context = context,
                            adFormat = adSizes.toList(),
                            adUnitInfo = info,
                            adRequestId = System.currentTimeMillis().toString(),
                            listener = listener,
                            price = bidPrice
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "LOAD_AD_VIEW_EXCEPTION")
        }
    }

    @Keep
    fun destroy() {
        // getAndSet makes repeat calls no-ops, and the flag also makes later requestAd calls
        // return at once.
        if (isDestroyed.getAndSet(true)) return
        // The timer is cancelled first so no refresh can fire while the ad is being torn down.
        cancelRefresh()
        ActivityAdViewRegistry.removeActivityAdView(this)
        destroyCurrentAd()
        listener = null
        adSizes.clear()
    }

    internal fun cancelRefresh() {
        // Removes only the most recently posted runnable.
        refreshRunnable?.let { AdCacheManager.handler.removeCallbacks(it) }
    }

    internal fun scheduleRefresh() {
        try {
            // Views registered as activity ad views never get a timer.
            if (adSizes.isEmpty() || ActivityAdViewRegistry.isActivityAdView(this)) return
            val info = AdCacheManager.findAdUnitInfo(adSizes[0], adUnitId)
            // A refreshTime of 0 disables the timer; 30 gives a 30000 ms delay.
            if (info.refreshTime == 0) return
            // Cancelling first keeps at most one refresh pending.
            cancelRefresh()
            val delay = info.refreshTime * 1000L
            refreshRunnable = Runnable { onRefreshTimer(this) }
            AdCacheManager.handler.postDelayed(refreshRunnable!!, delay)
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "AD_VIEW_REFRESH_AD_EXCEPTION")
        }
    }

    @Keep
    fun getView(): View {
        try {
            // Anything other than a list whose first element is a ViewGroup falls back to a blank
            // FrameLayout and an error log.
            val adViewGroup = (currentAd?.ad as? List<*>)?.firstOrNull() as? ViewGroup
            val view: ViewGroup = if (adViewGroup != null) {
                (adViewGroup.parent as? ViewGroup)?.removeView(adViewGroup)
                if (AdCacheManager.config.attributionEnabled) {
                    synchronized(AdCacheManager.sspMap) {
                        AdCacheManager.sspMap[currentAd?.sspName]?.takeIf { it.isAdAttributionEnabled() }?.let {
                            adViewGroup.launchSspLoad(context, currentAd?.sspName ?: "")
                        }
                    }
                }
                adViewGroup
            } else {
                ErrorReporter.logErrorWithDefaults(
                    "Returned empty view in mediation. " +
                            "ad = ${currentAd?.toString()}, " +
                            "ad?.ad = ${currentAd?.ad?.toString()}, " +
                            "ad?.ssp = ${currentAd?.sspName}, " +
                            "ad?.ad as? List<*> = ${currentAd?.ad as? List<*>}, " +
                            "firstOrNull() = ${(currentAd?.ad as? List<*>)?.firstOrNull()}, " +
                            "firstOrNull() is ViewGroup = ${(currentAd?.ad as? List<*>)?.firstOrNull() is ViewGroup}" +
                            "isAdDestroyed = $isDestroyed",
                    "GET_VIEW_EXCEPTION"
                )
                FrameLayout(context)
            }
            // Each getView call re-arms the refresh timer.
            scheduleRefresh()
            // Stored so destroyCurrentAd can later detach and clear it.
            adView = view
            return view
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "ADD_AD_VIEW_EXCEPTION")
            return FrameLayout(context)
        }
    }

    @Keep
    fun loadAd() {
        // The first ad size picks the ad unit, as for refreshes; the request starts once the SDK is up.
        try {
            // Throws when no sizes were set; the error is caught and logged, and no request
            // starts.
            val info = AdCacheManager.findAdUnitInfo(adSizes[0], adUnitId)
            val adRequestId = System.currentTimeMillis().toString()
            CrackleSdk.initialize(context) { MediationLoadLambda(this, info, adRequestId)() }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "LOAD_AD_VIEW_EXCEPTION")
        }
    }

    @Keep
    fun sendBidPrice(price: Double) {
        bidPending.set(false)
        // The price is nudged up by 0.01, so 1.50 becomes 1.51.
        bidPrice = price + 0.01
    }

    @Keep
    fun sendLossNotice(cpm: Double) {
        val ad = currentAd
        // Only a missing or expired ad is released here, and an expired one always takes the
        // teardown path. currentAd is read again below, so the notice gets null after a release.
        if (ad == null || ad.expiresAt <= System.currentTimeMillis()) destroyCurrentAd()
        // Needs at least one ad size.
        AdNoticeSender.sendLossNotice(adSizes[0], adUnitId, cpm, currentAd)
    }

    @Keep
    fun sendWinNotice() {
        AdNoticeSender.sendWinNotice(adSizes[0], adUnitId, bidPrice, currentAd)
    }

    @Keep
    fun setAdSizes(vararg adSizes: AdSize) {
        // Labels passed to SspOrderComparator to order the mapped formats.
        val priorityOrder = listOf(
            AdFormat2.LeB.label,
            AdFormat2.AB(0).label,
            AdFormat2.CB(0, 0).label
        )
        val mappedSizes = adSizes.map { size ->
            when (size) {
                AdSize.BANNER -> AdFormat2.B()
                is AdSize.BANNER.CollapsibleBanner -> AdFormat2.B(size.position)
                AdSize.LARGE -> AdFormat2.LB()
                is AdSize.LARGE.CollapsibleLargeBanner -> AdFormat2.LB(size.position)
                AdSize.RECTANGLE -> AdFormat2.RB
                AdSize.LEADERBOARD -> AdFormat2.LeB
                is AdSize.ADAPTIVE -> AdFormat2.AB(size.width)
                is AdSize.ADAPTIVE.CollapsibleAdaptive -> AdFormat2.AB(size.width, size.position)
                is AdSize.CUSTOM -> when {
                    // Custom sizes that match a standard size map to that format; for example,
                    // 320x100 becomes LB and 300x600 becomes CB(300, 600).
                    size.width == 320 && size.height == 50 -> AdFormat2.B()
                    size.width == 320 && (size.height == 90 || size.height == 100) -> AdFormat2.LB()
                    size.width == 300 && size.height == 250 -> AdFormat2.RB
                    size.width == 728 && size.height == 90 -> AdFormat2.LeB
                    else -> AdFormat2.CB(size.width, size.height)
                }
            }
        }
        // Appends to any sizes already set, so repeated calls accumulate.
        this.adSizes.addAll(mappedSizes.sortedWith(SspOrderComparator(priorityOrder)))
    }

    @Keep
    fun setAdUnit(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    @Keep
    fun setListener(crackleAdViewAdListener: CrackleAdViewAdListener) {
        listener = crackleAdViewAdListener
    }

    @Keep
    fun sfp(price: Double) {
        // Unlike sendBidPrice, the price is kept unchanged.
        bidPending.set(true)
        synchronized(mediationRates) { mediationRates.add(price) }
        bidPrice = price
    }
}
