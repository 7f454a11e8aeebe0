/*
 * Adapts a possibly null marketplace banner to the BannerWrapper interface. Size and refresh
 * queries go to the banner and fall back to 0 or false when it is null. The container view, not
 * the banner, is what gets placed on screen, and attaching it hands this wrapper to the registry
 * to show.
 */
package com.fyber.fairbid

import android.view.View
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.marketplace.fairbid.bridge.MarketplaceBannerAd

class MarketplaceBannerWrapper(
    private val bannerAd: MarketplaceBannerAd?,
    private val bannerContainerView: CenteredFrameLayout
) : BannerWrapper {

    var onSizeChangeListener: BannerWrapper.OnSizeChangeListener? = null

    override fun canRefresh() = bannerAd?.canRefresh() ?: false

    /**
     * Returns true even when there is no banner, and the flag is ignored.
     */
    override fun destroyBanner(destroyNativeBannerView: Boolean): Boolean {
        bannerAd?.destroy()
        return true
    }

    override fun getAdHeight(): Int = bannerAd?.adHeight ?: 0

    override fun getAdWidth(): Int = bannerAd?.adWidth ?: 0

    override fun isUsingFullWidth() = true

    override fun getRealBannerView(): View = bannerContainerView

    override fun isViewAvailable() = bannerAd != null

    override fun onBannerAttachedToView() {
        BannerViewRegistry.BannerUtils.showBanner(this)
    }

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) {
        onSizeChangeListener = listener
    }
}
