/*
 * Bridges myTarget interstitial callbacks to the cached ad. Load results complete the fetch
 * future, and display events feed the ad's AdDisplay. A successful load completes the future with
 * the wrapping MyTargetCachedInterstitialAd, not with the SDK ad.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.InterstitialAd
import com.my.target.common.models.IAdLoadingError

internal class MyTargetCachedInterstitialListener(
    private val interstitialAd: MyTargetCachedInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAd.InterstitialAdListener {

    override fun onLoad(ad: InterstitialAd) {
        Logger.debug("MyTargetCachedInterstitialAd - onLoad() triggered")
        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }

    override fun onNoAd(error: IAdLoadingError, ad: InterstitialAd) {
        Logger.debug("MyTargetCachedInterstitialAd - onError() triggered - ${error.message}.")
        // The failed SDK ad is destroyed before the failure is reported, and every no-ad case is
        // reported as NO_FILL with the SDK's message.
        ad.destroy()
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.message)))
    }

    /**
     * Video completion raises no event.
     */
    override fun onVideoCompleted(ad: InterstitialAd) {}

    override fun onClick(ad: InterstitialAd) {
        Logger.debug("MyTargetCachedInterstitialAd - onClick() triggered")
        interstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onDismiss(ad: InterstitialAd) {
        Logger.debug("MyTargetCachedInterstitialAd - onClose() triggered")
        // The SDK ad is also destroyed on dismissal, before closeListener marks the display as
        // ended.
        ad.destroy()
        interstitialAd.adDisplay.closeListener.set(true)
    }

    override fun onDisplay(ad: InterstitialAd) {
        Logger.debug("MyTargetCachedInterstitialAd - onImpression() triggered")
        // Display is reported as success here, and this listener sends no billable impression.
        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }
}
