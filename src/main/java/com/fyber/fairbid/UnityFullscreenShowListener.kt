/*
 * Relays Unity Ads show callbacks for a fullscreen cached ad to its AdDisplay streams. Show start
 * reports a successful display and clicks go to the click stream. Completion runs the caller's
 * close action with the completion state before telling the cached ad it closed. Show failures are
 * mapped to display errors according to Unity's error kind.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

internal class UnityFullscreenShowListener(
    private val fullscreenCachedAd: UnityCachedAd,
    private val onCloseAction: (UnityAds.UnityAdsShowCompletionState?) -> Unit
) : IUnityAdsShowListener {

    override fun onUnityAdsShowStart(placementId: String) {
        Logger.debug("${fullscreenCachedAd.logTag} - onImpression() triggered for instance id: ${fullscreenCachedAd.instanceId}")
        // Completion sends nothing on the display stream, so this start callback is what reports
        // the display as successful.
        fullscreenCachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onUnityAdsShowClick(placementId: String) {
        Logger.debug("${fullscreenCachedAd.logTag} - onClick() for instance id: ${fullscreenCachedAd.instanceId} triggered")
        fullscreenCachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onUnityAdsShowComplete(
        placementId: String,
        state: UnityAds.UnityAdsShowCompletionState
    ) {
        Logger.debug("UnityAdsFullscreenAdShowListener - ad for \"$placementId\" was closed with state \"${state.name}\"")
        // The close action sees the completion state first, and onClose on the cached ad runs only
        // after it returns.
        onCloseAction(state)
        fullscreenCachedAd.onClose()
    }

    override fun onUnityAdsShowFailure(
        placementId: String,
        error: UnityAds.UnityAdsShowError,
        message: String
    ) {
        Logger.debug("${fullscreenCachedAd.logTag} - onShowError() triggered for instance id: ${fullscreenCachedAd.instanceId} with message \"$message\"")
        // Each Unity error becomes a DisplayResult error carrying Unity's message. Not initialized
        // and not ready map to NOT_READY; player, argument and internal errors map to
        // INTERNAL_ERROR; no connection maps to REQUEST_ERROR; already showing maps to AD_REUSED;
        // and timeout maps to TIMEOUT.
        fullscreenCachedAd.adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                when (error) {
                    UnityAds.UnityAdsShowError.NOT_INITIALIZED,
                    UnityAds.UnityAdsShowError.NOT_READY -> DisplayResult.Error(
                        DisplayResult.ErrorType.NOT_READY, message, null
                    )
                    UnityAds.UnityAdsShowError.VIDEO_PLAYER_ERROR,
                    UnityAds.UnityAdsShowError.INVALID_ARGUMENT,
                    UnityAds.UnityAdsShowError.INTERNAL_ERROR -> DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR, message, null
                    )
                    UnityAds.UnityAdsShowError.NO_CONNECTION -> DisplayResult.Error(
                        DisplayResult.ErrorType.REQUEST_ERROR, message, null
                    )
                    UnityAds.UnityAdsShowError.ALREADY_SHOWING -> DisplayResult.Error(
                        DisplayResult.ErrorType.AD_REUSED, message, null
                    )
                    UnityAds.UnityAdsShowError.TIMEOUT -> DisplayResult.Error(
                        DisplayResult.ErrorType.TIMEOUT, message, null
                    )
                }
            )
        )
    }
}
