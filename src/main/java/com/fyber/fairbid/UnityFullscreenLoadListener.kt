/*
 * Receives Unity Ads load callbacks for one fullscreen cached ad and completes its fetch future
 * with the ad or a mapped failure. The ready flag on the cached ad follows the latest outcome.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds

internal class UnityFullscreenLoadListener(
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
    private val fullscreenCachedAd: UnityCachedAd
) : IUnityAdsLoadListener {

    /**
     * This is read once at construction and compared against every incoming failure.
     */
    private val placementId = fullscreenCachedAd.instanceId

    /**
     * A load marks the cached ad ready and completes fetchResult with it.
     */
    override fun onUnityAdsAdLoaded(placementId: String?) {
        // Ready is set before the future completes, so a consumer woken by the result sees true.
        // The incoming placement id is not checked here.
        fullscreenCachedAd.ready.set(true)
        fetchResult.set(DisplayableFetchResult(fullscreenCachedAd))
    }

    override fun onUnityAdsFailedToLoad(
        placementId: String,
        error: UnityAds.UnityAdsLoadError,
        message: String
    ) {
        // A failure for another placement is logged and ignored, leaving the future untouched.
        if (this.placementId != placementId) {
            Logger.warn(
                "onUnityAdsFailedToLoad called for placementId: $placementId " +
                        "but expected placement was ${this.placementId}. " +
                        "Disregarding this callback"
            )
            return
        }

        // TIMEOUT and NO_FILL map directly. Argument, internal and initialization errors become
        // INTERNAL with Unity's message, and any other code becomes UNKNOWN.
        val fetchFailure = when (error) {
            UnityAds.UnityAdsLoadError.TIMEOUT -> FetchFailure.TIMEOUT
            UnityAds.UnityAdsLoadError.NO_FILL -> FetchFailure.NO_FILL
            UnityAds.UnityAdsLoadError.INVALID_ARGUMENT,
            UnityAds.UnityAdsLoadError.INTERNAL_ERROR,
            UnityAds.UnityAdsLoadError.INITIALIZE_FAILED ->
                FetchFailure(RequestFailure.INTERNAL, message)
            else -> FetchFailure.UNKNOWN
        }

        fetchResult.set(DisplayableFetchResult(fetchFailure))
        Logger.debug(fullscreenCachedAd.logTag + " - onFetchError() triggered for instance id: ${fullscreenCachedAd.instanceId} with message \"$message\"")
        fullscreenCachedAd.ready.set(false)
    }
}
