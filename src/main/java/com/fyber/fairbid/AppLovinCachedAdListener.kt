/*
 * Relays AppLovin load, click and display callbacks for one cached banner into that banner's fetch
 * future and event streams. A successful load completes the fetch with the banner itself. A failed
 * load both fails the fetch and pushes a request error onto the display stream. A click is passed
 * on as a click event.
 */
package com.fyber.fairbid

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class AppLovinCachedAdListener(private val cachedAd: AppLovinBannerAd) :
    AppLovinAdLoadListener, AppLovinAdClickListener, AppLovinAdDisplayListener {
    /**
     * Receipt completes the fetch future with the cached banner.
     */
    override fun adReceived(ad: AppLovinAd?) {
        cachedAd.fetchFuture.set(DisplayableFetchResult(cachedAd))
    }
    override fun failedToReceiveAd(errorCode: Int) {
        // The same error code feeds both the fetch failure here and the display error below, so
        // both report one matching RequestFailure.
        cachedAd.fetchFuture.set(
            DisplayableFetchResult(
                FetchFailure(
                    errorCode.toRequestFailure(),
                    "Banner failed to load"
                )
            )
        )
        cachedAd.adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                errorCode.toRequestFailure().let {
                    DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, it.toString(), it)
                }
            )
        )
    }

    override fun adDisplayed(appLovinAd: AppLovinAd) {
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
    }

    override fun adClicked(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }
}
