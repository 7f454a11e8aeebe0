package com.fyber.fairbid

import android.content.Context

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd

import java.util.concurrent.ExecutorService

import net.pubnative.lite.sdk.models.AdSize
import net.pubnative.lite.sdk.models.ImpressionTrackingMethod
import net.pubnative.lite.sdk.views.HyBidAdView

/**
 * [FetchableAd] and [CachedAd] implementation for the `Vervesdk` banner ads.
 *
 * @param verveSDKAPIWrapper The Verve SDK API wrapper.
 * @param context An Android context to be able to create an ad view
 * @param zoneId The configured zone id for this banner ad.
 * @param appToken The configured app token for this banner ad.
 * @param uiThreadExecutorService - The executor service for running tasks on main thread.
 */
internal class HyBidCachedAd(
    verveSDKAPIWrapper: VerveSDKAPIWrapper,
    context: Context,
    private val zoneId: String,
    private val appToken: String?,
    private val uiThreadExecutorService: ExecutorService
) : FetchableAd, CachedAd {

    /**
     * Every fetch call returns this same future; nothing in this class completes it.
     */
    val fetchResult = SettableFuture.create<DisplayableFetchResult>()

    private val adListener = HyBidAdListener(
        this,
        HyBidAdEventTracker()
    )

    /**
     * The listener gets a reference to this view when the view is created, before any fetch.
     */
    private val adView = HyBidAdView(context).also {
        adListener.adView = it
    }

    private val adDisplay = AdDisplay.newBuilder().build()

    override fun fetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        adView.setMediationVendor("f")
        val pmnAd = fetchOptions.pmnAd
        // A PMN ad already carries its markup. It is rendered on the UI thread instead of being
        // loaded by app token and zone id.
        if (pmnAd != null) {
            uiThreadExecutorService.execute(renderPmnAd(pmnAd))
        } else {
            adView.setMediation(true)
            val adSize =
                if (fetchOptions.isTablet) AdSize.SIZE_728x90 else AdSize.SIZE_320x50
            adView.setAdSize(adSize)
            adView.load(appToken, zoneId, adListener)
            adView.setTrackingMethod(ImpressionTrackingMethod.AD_VIEWABLE)
        }
        return fetchResult
    }

    override fun show(): AdDisplay {
        adDisplay.displayEventStream.sendEvent(DisplayResult(HyBidBannerWrapper(adView)))

        return adDisplay
    }

    /**
     * Always reports available, whatever the fetch outcome.
     */
    override fun isAvailable() = true

    /**
     * Wrapped as a Runnable so rendering runs on uiThreadExecutorService, not on the calling
     * thread.
     */
    private fun renderPmnAd(ad: PMNAd): Runnable = Runnable {
        adView.renderAd(ad.markup, adListener)
    }

}
