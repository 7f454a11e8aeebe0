/*
 * Wraps an InMobi interstitial that is loaded from programmatic markup and serves it as a cached
 * rewarded ad. loadPMN creates a listener bound to this ad and the caller's future. If the markup
 * is missing, it fails the future at once; otherwise it creates and loads the interstitial. The ad
 * counts as available only once that interstitial exists and InMobi reports it ready. show then
 * either reports NOT_READY or displays the ad on the UI executor, and both paths return the same
 * adDisplay.
 */
package com.fyber.fairbid

import android.content.Context

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.inmobi.ads.InMobiInterstitial

import java.util.concurrent.ExecutorService

internal class InMobiCachedRewardedAd(
    private val cacheId: Long,
    private val context: Context,
    private val uiExecutor: ExecutorService
) : CachedAd() {
    /**
     * Built once per cached ad and returned by every show call, so all display, click and reward
     * events for this ad flow through one object.
     */
    val adDisplay: AdDisplay = AdDisplay
        .newBuilder()
        .supportsBillableImpressionCallback(true)
        .build()
    private var interstitialAd: InMobiInterstitial? = null
    val logTag = "InMobiCachedRewardedAd ($cacheId)"
    private lateinit var adListener: InMobiInterstitialEventListener

    /**
     * False until loadPMN has stored an interstitial and InMobi marks it ready, including after an
     * empty-markup load.
     */
    override fun isAvailable(): Boolean = interstitialAd?.isReady ?: false

    fun loadPMN(
        pmnAd: PMNAd, fetchResult: SettableFuture<DisplayableFetchResult>
    ) {
        Logger.debug("$logTag - loadPmn() called. PMN = $pmnAd")

        adListener = InMobiInterstitialEventListener(
            rewardedAd = this,
            fetchResult = fetchResult
        )

        // On null or empty markup the future fails with INTERNAL and interstitialAd stays null, so
        // the ad never becomes available.
        if (pmnAd.markup.isNullOrEmpty()) {
            Logger.debug("$logTag - markup is null.")
            fetchResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "PMN markup is null"
                    )
                )
            )
            return
        }

        // The same adListener is passed to the constructor and again through setListener, so load
        // and display callbacks both reach the future and adDisplay.
        val inMobiInterstitial = InMobiInterstitial(context, cacheId, adListener).apply {
            setExtras(InMobiExtras.extras)
            setListener(adListener)
        }
        inMobiInterstitial.load(pmnAd.markup.toByteArray())
        // Stored only after load is issued; a show before this point finds the ad unavailable.
        interstitialAd = inMobiInterstitial
    }

    override fun show(): AdDisplay {
        Logger.debug("$logTag - show() called")
        val useAd = adDisplay
        if (!isAvailable()) {
            useAd.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            return useAd
        }
        // The field is read again on the UI thread, so if it is null by then an error is logged
        // instead of showing.
        uiExecutor.execute {
            interstitialAd?.show() ?: Logger.error("$logTag - Rewarded ad was not loaded")
        }
        return useAd
    }

}
