/*
 * Wraps an AdView banner so shared banner code can show, size, refresh and destroy it, with sizes
 * taken from the ad's AdSize and converted to pixels for the view's context.
 */
package com.fyber.fairbid

import android.view.View
import com.fyber.fairbid.common.banner.BannerWrapper
import com.google.android.gms.ads.AdView

class AdViewBannerWrapper(private val banner: AdView) : BannerWrapper {
    override fun getRealBannerView(): View? {
        return banner
    }

    override fun setSizeChangeListener(sizeChangeListener: BannerWrapper.OnSizeChangeListener?) {}

    override fun isViewAvailable(): Boolean {
        return true
    }

    override fun getAdWidth(): Int {
        // Returns -2 when the AdView has no ad size yet; getAdHeight uses the same fallback.
        return banner.adSize?.getWidthInPixels(banner.context) ?: -2
    }

    override fun getAdHeight(): Int {
        return banner.adSize?.getHeightInPixels(banner.context) ?: -2
    }

    override fun isUsingFullWidth(): Boolean {
        return banner.adSize?.isFullWidth ?: false
    }

    override fun onBannerAttachedToView() {
        BannerUtils.showBanner(this)
    }

    /**
     * Always reports the destroy as done, whether or not an impression happened.
     */
    override fun destroyBanner(impressionHappened: Boolean): Boolean {
        banner.destroy()
        return true
    }

    override fun canRefresh(): Boolean {
        return true
    }
}
