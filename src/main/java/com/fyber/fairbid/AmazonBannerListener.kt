/*
 * Forwards Amazon banner callbacks to an AmazonBannerAdapter. A click becomes a true event on the
 * adapter's click stream. A failure records a no-fill fetch result and destroys the banner view.
 * All other callbacks do nothing.
 */
package com.fyber.fairbid

import android.view.View
import com.amazon.device.ads.DTBAdBannerListener
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class AmazonBannerListener(val adAdapter: AmazonBannerAdapter) : DTBAdBannerListener {
    override fun onAdClicked(bannerView: View) {
        Logger.debug("AmazonBannerAdapter - onClick() triggered")
        adAdapter.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdFailed(bannerView: View) {
        Logger.debug("AmazonBannerAdapter - onLoadError() triggered")
        // Only the failure path writes fetchResultRef here; onAdLoaded leaves it untouched.
        adAdapter.fetchResultRef.set(DisplayableFetchResult(FetchFailure.NO_FILL))
        adAdapter.dtbAdView.destroy()
    }

    override fun onAdLeftApplication(bannerView: View) {}

    override fun onAdOpen(bannerView: View) {}

    override fun onAdClosed(bannerView: View) {}

    override fun onAdLoaded(bannerView: View?) {}

    override fun onImpressionFired(bannerView: View) {}
}
