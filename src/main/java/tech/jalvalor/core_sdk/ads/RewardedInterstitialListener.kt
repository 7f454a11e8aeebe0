/*
 * Receives the SSP callbacks for one rewarded load and decides what happens next. Load results
 * share loadingFlag with the request, so after the first success or a tier-1 failure, later
 * successes are dropped. A failure sends the request back to RewardedAdLoader to try other
 * sources. A failed show or a dismissal may start a new rewarded load before the caller's listener
 * is told. Failures and clicks go to AdStatsRecorder, and displays go to FrequencyCapper.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdReturnedTracker

import android.content.Context

import java.util.concurrent.atomic.AtomicBoolean

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.FrequencyCapper
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class RewardedInterstitialListener(
    private val adUnitId: String,
    private val adConfig: AdMetadata,
    private val placementId: String,
    private val useFallback: Boolean,
    private val onComplete: () -> Unit,
    private val loadingFlag: AtomicBoolean,
    private val adRequest: AdUnitInfo,
    private val timeoutMs: Long,
    private val context: Context,
    private val adListener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val price: Double,
    private val attempt: Int,
    private val retryCount: Int,
    private val waterfallIndex: Int,
    private val isBidding: Boolean,
    private val sspName: String,
    private val priority: Int,
    private val loadParams: BidInfo?,
) : CrackleAdListener {

    /**
     * The SSP has cached the ad (SdkCore.cacheAd). Only the first of the result and its timeout moves the
     * request on: a request waiting for the ad (replace mode) then takes it from the cache.
     */
    override fun onAdLoaded(currentECPM: Double) {
        // If the unit is already marked returned, getAndSet is skipped and the flag keeps its
        // value; otherwise only the call that flips the flag from false to true gets past.
        if (AdReturnedTracker.isAdReturned(adUnitId) || loadingFlag.getAndSet(true)) return
        if (useFallback) onComplete()
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        // For the id "13", only loadFromSspCache runs and the tier-1 tryLoadSsp step is skipped,
        // but the flag and stats steps below still apply.
        if (placementId == "13") {
            RewardedAdLoader.loadFromSspCache(
                context,
                adRequest,
                adUnitId,
                adListener,
                rewardListener,
                price,
                useFallback,
                onComplete,
                attempt,
                retryCount,
                waterfallIndex,
                0.0,
                adConfig,
                isBidding,
                sspName,
                priority,
                loadParams,
            )
        } else {
            if (adRequest.tier == 1) {
                // Gets loadingFlag before it is set to true below, so it sees the value earlier
                // callbacks left.
                RewardedAdLoader.tryLoadSsp(
                    loadingFlag,
                    placementId,
                    context,
                    adRequest,
                    adUnitId,
                    adListener,
                    rewardListener,
                    price,
                    useFallback,
                    onComplete,
                    attempt,
                    retryCount,
                    waterfallIndex,
                    adConfig,
                    isBidding,
                    sspName,
                    priority,
                    loadParams,
                )
            }

            // Runs for every id other than "13", and comes after tryLoadSsp when tier is 1.
            RewardedAdLoader.loadSspIfTierMatches(
                context,
                adRequest,
                adUnitId,
                adListener,
                rewardListener,
                price,
                useFallback,
                onComplete,
                attempt,
                retryCount,
                waterfallIndex,
                0.0,
                adConfig,
                isBidding,
                sspName,
                priority,
                loadParams,
            )
        }

        if (adRequest.tier == 1) {
            // From here on, a late onAdLoaded for this tier-1 request returns at its flag check.
            loadingFlag.set(true)
        }

        AdStatsRecorder.recordFailedToLoad(adRequest.adId, placementId, timeoutMs)
    }

    override fun onAdDisplayed() {
        // The impression is counted for frequency capping before the listener hears of the
        // display.
        FrequencyCapper.recordAdImpression(adRequest)

        adListener?.onAdDisplayed()
    }

    override fun onAdClicked() {
        adListener?.onAdClicked()

        AdStatsRecorder.recordClick(context, placementId, loadParams)
    }

    override fun onAdFailedToShow(adsError: AdsError) {
        // A new rewarded load starts only when isCacheFull returns true for this unit; the
        // caller's listener is told afterwards in either case.
        val refill = AdCacheManager.isCacheFull(adRequest)
        if (refill) {
            RewardedAdLoader.loadRewardedAd(
                context,
                adRequest,
                adUnitId,
                adListener,
                rewardListener,
                price,
            )
        }

        adListener?.onAdFailedToShow(adsError)
    }

    override fun onAdDismissed() {
        // Same rule as after a failed show: a load only when isCacheFull is true, then the
        // listener.
        val refill = AdCacheManager.isCacheFull(adRequest)
        if (refill) {
            RewardedAdLoader.loadRewardedAd(
                context,
                adRequest,
                adUnitId,
                adListener,
                rewardListener,
                price,
            )
        }

        adListener?.onAdDismissed()
    }
}
