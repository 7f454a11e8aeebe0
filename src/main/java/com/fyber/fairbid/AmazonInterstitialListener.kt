package com.fyber.fairbid

import android.view.View
import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * The callbacks are final, so subclasses cannot change how impressions, clicks, closes and load
 * failures reach the adapter.
 */
abstract class AmazonInterstitialListener(
    protected val adAdapter: ApsCachedInterstitialAd
) : DTBAdInterstitialListener {

    /**
     * The system calls this method each time an ad slot loads a fresh ad.
     */
    final override fun onAdLoaded(view: View) {
    }

    /**
     * The SDK fires this event when the impression is registered.
     */
    final override fun onImpressionFired(view: View) {
        Logger.debug("${adAdapter.getNetworkName()} - onImpression() triggered")
        // The impression callback, not onAdOpen, is what marks the display as successful.
        adAdapter.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    /**
     * The SDK fires this event when the ad has been clicked by the user.
     */
    final override fun onAdClicked(view: View) {
        Logger.debug("${adAdapter.getNetworkName()} - onClick() triggered")
        adAdapter.adDisplay.clickEventStream.sendEvent(true)
    }

    /**
     * The SDK fires this event if the ad is playing in the application context,
     * not in a separate browser.
     */
    final override fun onAdOpen(view: View) {
    }

    /**
     * The SDK calls this method once the ad is closed. The publisher application can regain
     * the control to continue its flow.
     */
    final override fun onAdClosed(view: View) {
        // Closing is delegated to the adapter so that its own close handling runs.
        adAdapter.onClose()
    }

    /**
     * This method call is triggered when an ad that was loading fails to load.
     */
    final override fun onAdFailed(view: View) {
        Logger.debug("${adAdapter.getNetworkName()} - onLoadError() triggered")

        // The interstitial is cleared before the future is set, so anything reacting to the
        // failure sees no ad. Every load failure is reported as NO_FILL, whatever its cause.
        adAdapter.interstitial = null
        adAdapter.fetchFuture.set(DisplayableFetchResult(FetchFailure.NO_FILL))
    }

    /**
     * The SDK fires this event if the ad is redirecting to another application.
     */
    final override fun onAdLeftApplication(view: View) {
    }
}
