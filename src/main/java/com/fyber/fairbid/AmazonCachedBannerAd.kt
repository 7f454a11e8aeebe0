/*
 * Holds an Amazon banner view together with its bid price in millis so the banner can be shown
 * through an AdDisplay. Calling show sends one DisplayResult on the display's event stream and
 * returns that same AdDisplay. The result wraps the view in an AmazonBannerDisplay when a view
 * exists, or carries an internal error when it does not.
 */
package com.fyber.fairbid

import com.amazon.device.ads.DTBAdView
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils

internal class AmazonCachedBannerAd(
    private val priceMillis: Double,
    private val bannerView: DTBAdView?,
    private val width: Int,
    private val height: Int,
    private val screenUtils: ScreenUtils,
    private val adDisplay: AdDisplay
) : PriceBannerAd {
    /**
     * Computed on the first getPrice call and then reused, so 2500.0 millis gives 2.5 dollars.
     */
    private val priceLazy by lazy { this.toDollars() }

    private fun toDollars(): Double {
        return priceMillis / 1000
    }

    override fun getPriceMillis(): Double {
        return priceMillis
    }

    override fun isAvailable(): Boolean {
        // Availability depends only on whether a view was supplied, not on its state.
        return null != bannerView
    }

    override fun show(): AdDisplay {
        Logger.debug("AmazonCachedBannerAd - show() called")
        return bannerView?.let {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    AmazonBannerDisplay(
                        it, width, height, screenUtils
                    )
                )
            )
            adDisplay
        } ?: adDisplay.apply {
            displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        "There's no banner to be shown",
                        RequestFailure.INTERNAL
                    )
                )
            )
        }
    }

    override fun getPrice(): Double {
        return priceLazy
    }
}
