/*
 * Wraps an already-loaded DTB interstitial and its bid price as a cached ad that can be shown on
 * an activity. It counts as available whenever the interstitial object exists, and showing runs on
 * the UI thread, sending NOT_READY through the ad display's event stream when there is no
 * interstitial.
 */
package com.fyber.fairbid

import android.app.Activity
import com.amazon.device.ads.DTBAdInterstitial
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import java.util.concurrent.ScheduledExecutorService

internal class DtbCachedInterstitialAd(
    private val tag: String,
    private val priceMillis: Double,
    private val dtbInterstitial: DTBAdInterstitial?,
    activityProvider: ActivityProvider,
    adDisplay: AdDisplay,
    executor: ScheduledExecutorService
) : BaseCachedAd(adDisplay, activityProvider, executor), PriceBannerAd {

    override val isAvailable: Boolean
        get() = dtbInterstitial != null

    override fun getPriceInDollars(): Double = priceInDollars

    override fun getPriceMillis(): Double = priceMillis

    /**
     * Computed once on first use by dividing by 1000; for example, 2500.0 becomes 2.5.
     */
    private val priceInDollars by lazy { priceMillis / 1000 }

    override fun displayOn(activity: Activity) {
        Logger.debug("$tag - show() triggered")

        activity.runOnUiThread {
            // The elvis branch runs only when dtbInterstitial is null, because show() returns
            // Unit, which is non-null, so a show call never also sends NOT_READY.
            dtbInterstitial?.show() ?: adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
    }
}
