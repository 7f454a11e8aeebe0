/*
 * Bridges AppLovin SDK callbacks for one interstitial onto the cached ad object: load outcomes
 * complete its fetch future, while click, display and hide callbacks feed the display streams of
 * its adDisplay.
 */
package com.fyber.fairbid

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * One listener instance serves the load, display and click callbacks for the same cached ad.
 */
class AppLovinAdListener(private val cachedAd: AppLovinInterstitialDisplay) : AppLovinAdClickListener,
                                                                              AppLovinAdDisplayListener,
                                                                              AppLovinAdLoadListener {

    override fun adClicked(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun adDisplayed(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    /**
     * Hiding the ad sets the close listener rather than sending a display event.
     */
    override fun adHidden(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.closeListener.set(true)
    }

    /**
     * The received ad is kept for show, and the fetch future completes with the cached ad.
     */
    override fun adReceived(ad: AppLovinAd?) {
        cachedAd.ad = ad
        cachedAd.fetchFuture.set(DisplayableFetchResult(cachedAd))
    }

    /**
     * Every AppLovin error code becomes a fetch failure whose failure type comes from
     * RequestFailureMapper, and the message is the same for all codes.
     */
    override fun failedToReceiveAd(errorCode: Int) {
        cachedAd.fetchFuture.set(
            DisplayableFetchResult(
                FetchFailure(
                    RequestFailureMapper.map(errorCode),
                    "No ads available from Applovin"
                )
            )
        )
    }
}
