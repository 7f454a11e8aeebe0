package com.fyber.fairbid

import android.content.Context

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.my.target.ads.MyTargetView

internal class MyTargetCachedBannerAd(
    slotId: Int,
    private val context: Context,
    private val screenUtils: ScreenUtils,
    val adDisplay: AdDisplay
) : BaseCachedAd() {

    /**
     * Always reports available, whether or not the view has loaded.
     */
    override val isAvailable = true
    /**
     * Lazy, so the view is created when the adapter first loads it and reused on every show.
     */
    val bannerView = lazy { createBannerView(slotId) }

    override fun show(): AdDisplay {
        Logger.debug("MyTargetCachedBannerAd - onShow() called")

        val bannerAd = MyTargetBannerView(bannerView.value)
        adDisplay.displayEventStream.sendEvent(DisplayResult(bannerAd))
        return adDisplay
    }

    private fun createBannerView(
        slotId: Int
    ): MyTargetView {
        val bannerAd = MyTargetView(context)
        bannerAd.slotId = slotId
        // Tablets get 728x90, every other device gets 320x50.
        val adSize = if (screenUtils.isTablet()) {
            MyTargetView.AdSize.ADSIZE_728x90
        } else {
            MyTargetView.AdSize.ADSIZE_320x50
        }
        bannerAd.setAdSize(adSize)
        // Auto-refresh is switched off for this banner.
        bannerAd.setRefreshAd(false)
        return bannerAd
    }
}
