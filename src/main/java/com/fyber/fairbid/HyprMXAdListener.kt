package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import com.hyprmx.android.sdk.banner.HyprMXBannerListener
import com.hyprmx.android.sdk.banner.HyprMXBannerView
import com.hyprmx.android.sdk.placement.HyprMXLoadAdListener
import com.hyprmx.android.sdk.placement.Placement

/**
 * Only clicks reach the cached ad, as a click event. Close and impression are only logged, and the
 * other callbacks do nothing.
 */
class HyprMXAdListener(
    private val cachedAd: HyprMXCachedBannerAd,
    private val placement: Placement
) : HyprMXBannerListener, HyprMXLoadAdListener {


    /**
     * The load outcome is not handled by this listener.
     */
    override fun onAdLoaded(success: Boolean) { /** not used **/
    }

    override fun onAdClosed(view: HyprMXBannerView) {
        Logger.debug("HyprMXCachedBannerAd - onClose() triggered")
    }

    override fun onAdImpression(view: HyprMXBannerView) {
        Logger.debug("HyprMXCachedBannerAd - onImpression() triggered")
    }

    override fun onAdClicked(view: HyprMXBannerView) {
        Logger.debug("HyprMXCachedBannerAd - onClick() triggered")
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdLeftApplication(view: HyprMXBannerView) {/** not used **/
    }

    override fun onAdOpened(view: HyprMXBannerView) {/** not used **/
    }

}
