/*
 * Loads an InMobi interstitial from programmatic markup and reports the outcome through a fetch
 * future handed to InMobiCachedInterstitialListener. If there is no markup, loadPmn fails the
 * future directly. Otherwise it builds the interstitial, starts the load and keeps the
 * interstitial for isAvailable and show. show checks readiness on the calling thread and only then
 * posts the actual display to the UI executor.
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

/**
 * Interstitial ad implementation for InMobi.
 */
class InMobiCachedInterstitialAd(
    private val placementId: Long,
    private val context: Context,
    private val uiExecutor: ExecutorService,
) : CachedAd3() {

    private var interstitial: InMobiInterstitial? = null
    private lateinit var adListener: InMobiCachedInterstitialListener
    /**
     * Enables billable-impression callback support on the display returned by every show call.
     */
    val adDisplay: AdDisplay =
        AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()

    val logTag: String = "InMobiCachedInterstitialAd ($placementId)"

    fun loadPmn(pmnAd: PMNAd, fetchResult: SettableFuture<DisplayableFetchResult>) {
        val markup: String? = pmnAd.markup
        Logger.debug("$logTag - loadPmn() called. PMN = $pmnAd")

        // Created before the markup check, so adListener is initialized even when the fetch fails
        // early.
        adListener = InMobiCachedInterstitialListener(this, fetchResult)
        // An empty string counts as missing. The future gets an INTERNAL failure and interstitial
        // stays null, so isAvailable returns false.
        if (markup == null || markup.isEmpty()) {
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

        val interstitialAd = InMobiInterstitial(context, placementId, adListener)
        interstitialAd.setExtras(InMobiExtras.extras)
        interstitialAd.setListener(adListener)
        // The markup is encoded with Kotlin's default UTF-8 before loading.
        interstitialAd.load(markup.toByteArray())
        interstitial = interstitialAd
    }

    override fun isAvailable(): Boolean {
        return interstitial?.isReady ?: false
    }

    override fun show(): AdDisplay {
        LogUtils.log(StringBuilder(), logTag, " - show() called")
        if (isAvailable()) {
            uiExecutor.execute {
                interstitial?.let {
                    it.show()
                } ?: Logger.error("InMobiCachedInterstitialAd - Interstitial ad was not loaded")
            }
        } else {
            // Not ready means there is either no interstitial or one whose isReady is false, and
            // in that case nothing is posted to the executor.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
