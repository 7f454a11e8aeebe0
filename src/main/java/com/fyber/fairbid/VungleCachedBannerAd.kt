/*
 * Holds a Vungle banner that is created and loaded on the UI executor, either by a normal load or
 * from programmatic markup, and later handed to the display stream. Both load paths choose a
 * leaderboard size on tablets and a standard banner otherwise. Each attaches a listener that holds
 * this ad and the fetch future, starts the load and stores the banner as cachedBannerAd. Show
 * posts to the same executor and sends the stored banner wrapped as a result, or NOT_READY if none
 * is stored.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.vungle.ads.BannerAd
import com.vungle.ads.BannerAdSize
import java.util.concurrent.ExecutorService

internal class VungleCachedBannerAd(
    private val context: Context,
    private val instanceId: String,
    private val uiExecutor: ExecutorService,
    private val screenUtils: ScreenUtils,
    private val vungleAdApiWrapper: VungleAdApiWrapper
) : CachedAdBase() {

    val display: AdDisplay = AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()
    /**
     * Reports the ad as available even before any banner is stored. Show covers that case by
     * sending NOT_READY.
     */
    override fun isAvailable(): Boolean = true

    private var markup: String? = null

    override fun show(): AdDisplay {
        Logger.debug("VungleCachedBannerAd - show() called")
        // Captured so the posted task and the return value refer to the same display.
        val display = display
        uiExecutor.execute {
            // The cast requires the stored banner to be a BannerAd. A missing banner yields
            // NOT_READY instead.
            cachedBannerAd?.let {
                it as BannerAd
                val vungleBanner = VungleBannerResult(it)
                display.displayEventStream.sendEvent(DisplayResult(vungleBanner))
            } ?: run {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            }
        }

        return display
    }

    fun load(fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("VungleCachedBannerAd - load() called")
        // Initialize the banner ad object on the UI thread
        uiExecutor.execute {
            // Banner size depends on the device: for example, a tablet gets BANNER_LEADERBOARD and
            // a phone gets BANNER.
            val bannerAd = BannerAd(
                context, instanceId,
                if (screenUtils.isTablet()) {
                    BannerAdSize.BANNER_LEADERBOARD
                } else {
                    BannerAdSize.BANNER
                }
            ).apply {
                // The listener is attached before load() is called, so callbacks from this load
                // reach it.
                adListener = VungleCachedBannerAdListener(
                    this@VungleCachedBannerAd,
                    fetchResult
                )
                load()
            }

            cachedBannerAd = bannerAd
        }
    }

    fun loadPmn(pmnAd: PMNAd, fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("VungleCachedBannerAd - loadPmn() called. PMN = $pmnAd")

        // The markup is stored before it is checked, so an earlier value is replaced even when the
        // new PMN has none.
        markup = pmnAd.markup

        // Null or empty markup fails the fetch at once with an INTERNAL failure, and no banner is
        // created.
        return if (markup.isNullOrEmpty()) {
            Logger.debug("VungleCachedBannerAd - markup is null.")
            fetchResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "PMN markup is null"
                    )
                )
            )
        } else {
            uiExecutor.execute {
                val bannerAd = BannerAd(
                    context, instanceId,
                    if (screenUtils.isTablet()) {
                        BannerAdSize.BANNER_LEADERBOARD
                    } else {
                        BannerAdSize.BANNER
                    }
                ).apply {
                    adListener = VungleCachedBannerAdListener(
                        this@VungleCachedBannerAd,
                        fetchResult
                    )
                    // Loads from the stored markup instead of requesting a new ad.
                    load(markup)
                }

                cachedBannerAd = bannerAd
            }
        }
    }
}
