/*
 * Returns fixed answers for the HyBid view. It always allows refresh and always reports the view
 * as available. Both dimensions are WRAP_CONTENT, size listeners are ignored, and destroy ignores
 * the force flag and always reports success.
 */
package com.fyber.fairbid

import android.view.View
import android.view.ViewGroup

import com.fyber.fairbid.common.banner.BannerWrapper

import net.pubnative.lite.sdk.views.HyBidAdView

/**
 * Wraps a [HyBidAdView] and is able to define if the banner can be refreshed
 */
class HyBidBannerWrapper(
    private val banAd: HyBidAdView
) : BannerWrapper {

    override fun getRealBannerView(): View = banAd

    override fun canRefresh(): Boolean = true

    override fun onBannerAttachedToView() {
        BannerUtils.showBanner(this)
    }

    override fun destroyBanner(force: Boolean): Boolean {
        banAd.destroy()
        return true
    }

    override fun isViewAvailable(): Boolean = true
    override fun getAdWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getAdHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit

    override fun isUsingFullWidth(): Boolean = false
}
