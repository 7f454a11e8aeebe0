/*
 * Listens to one interstitial request and routes each of its events. Display and click feed
 * impression and stats recording. Dismissal or a show failure resets shared reload state on
 * CrackleInterstitialAd and may start a default load. A load failure hands the request on to
 * further SSP loads. The failedFlag AtomicBoolean is shared with the listener's creator; once it
 * is true, onAdLoaded does nothing.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdReturnedTracker
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.core.FrequencyCapper
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class InterstitialAdListener2(
    private val adUnitId: String,
    private val requestConfig: AdMetadata,
    private val adType: String,
    private val autoReload: Boolean,
    private val retryAction: () -> Unit,
    private val failedFlag: AtomicBoolean,
    private val adPlacement: AdUnitInfo,
    private val requestTime: Long,
    private val context: Context,
    private val delegate: CrackleAdListener?,
    private val bidFloor: Double,
    private val priority: Int,
    private val maxRetries: Int,
    private val timeoutMs: Int,
    private val rewardedFlag: Boolean,
    private val extra: String,
    private val sequence: Int,
    private val options: BidInfo?
) : CrackleAdListener {

    /**
     * The SSP has cached the ad (SdkCore.cacheAd). Only the first of the result and its timeout moves the
     * request on: a request waiting for the ad (replace mode) then takes it from the cache.
     */
    override fun onAdLoaded(price: Double) {
        // isAdReturned is checked first, so when it is true the flag is left untouched. Otherwise
        // getAndSet marks the request settled and returns the old value, and only the call that
        // finds it false goes on.
        if (AdReturnedTracker.isAdReturned(adUnitId) || failedFlag.getAndSet(true)) return
        // With autoReload off, the load is only marked settled and retryAction is never run from
        // here.
        if (autoReload) retryAction()
    }

    override fun onAdDisplayed() {
        // The impression is counted against the placement before the delegate hears of it.
        FrequencyCapper.recordAdImpression(adPlacement)
        delegate?.onAdDisplayed()
    }

    override fun onAdClicked() {
        delegate?.onAdClicked()
        AdStatsRecorder.recordClick(context, adType, options)
    }

    override fun onAdDismissed() {
        // The reload count is zeroed and the pending reload callback runs once. It is then
        // replaced by a no-op, so the next dismissal or show failure does not run it again unless
        // it is set anew.
        CrackleInterstitialAd.adReloadCount = 0
        CrackleInterstitialAd.onReloadCallback.run()
        CrackleInterstitialAd.onReloadCallback = Runnable { clearDismissCallback() }
        // A load with default settings starts only when AdCacheManager.isCacheFull is true for
        // this placement. That load is started before the delegate is told.
        if (AdCacheManager.isCacheFull(adPlacement))
            CrackleInterstitialAd.loadAdDefaults(context, adPlacement, adUnitId, delegate, bidFloor)
        delegate?.onAdDismissed()
    }

    override fun onAdFailedToShow(adsError: AdsError) {
        // These are the same reset and reload steps as in onAdDismissed, so a show failure leaves
        // the shared state as a dismissal would.
        CrackleInterstitialAd.adReloadCount = 0
        CrackleInterstitialAd.onReloadCallback.run()
        CrackleInterstitialAd.onReloadCallback = Runnable { clearFailureCallback() }
        if (AdCacheManager.isCacheFull(adPlacement))
            CrackleInterstitialAd.loadAdDefaults(context, adPlacement, adUnitId, delegate, bidFloor)
        delegate?.onAdFailedToShow(adsError)
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        // Type "13" skips the tier check and goes to loadWithSsps with a price of 0.0. No
        // fallbackLoad happens on this branch.
        if (adType == "13") {
            CrackleInterstitialAd.loadWithSsps(
                context,
                adPlacement,
                adUnitId,
                delegate,
                bidFloor,
                autoReload,
                retryAction,
                priority,
                maxRetries,
                timeoutMs,
                0.0,
                requestConfig,
                rewardedFlag,
                extra,
                sequence,
                options
            )
        } else {
            // For tier 1, onSspResult runs with the shared flag before fallbackLoad, and both
            // calls get the same request values.
            if (adPlacement.tier == 1)
                CrackleInterstitialAd.onSspResult(
                    failedFlag,
                    adType,
                    context,
                    adPlacement,
                    adUnitId,
                    delegate,
                    bidFloor,
                    autoReload,
                    retryAction,
                    priority,
                    maxRetries,
                    timeoutMs,
                    requestConfig,
                    rewardedFlag,
                    extra,
                    sequence,
                    options
                )
            CrackleInterstitialAd.fallbackLoad(
                context,
                adPlacement,
                adUnitId,
                delegate,
                bidFloor,
                autoReload,
                retryAction,
                priority,
                maxRetries,
                timeoutMs,
                0.0,
                requestConfig,
                rewardedFlag,
                extra,
                sequence,
                options
            )
        }

        // The flag is set after the new loads are started, so a late onAdLoaded for a tier 1
        // placement returns early.
        if (adPlacement.tier == 1)
            failedFlag.set(true)
        AdStatsRecorder.recordFailedToLoad(adPlacement.placementId, adType, requestTime)
    }

    private companion object {
        private fun clearDismissCallback() = Unit
        private fun clearFailureCallback() = Unit
    }

}
