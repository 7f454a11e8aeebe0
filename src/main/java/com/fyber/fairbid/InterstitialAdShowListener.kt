package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Callback listener to the interaction with the full screen ads.
 *
 * @property activityProvider The activity provider.
 * @property activityInterceptor The activity interceptor.
 * @property adDisplay The ad display.
 * @param shortNameForTag The prefix of the log tag.
 */
class InterstitialAdShowListener constructor(
    private val activityProvider: ActivityProvider,
    private val activityInterceptor: ActivityResumedListener,
    private val adDisplay: AdDisplay,
    shortNameForTag: String,
) : FullScreenContentCallback() {

    /**
     * Log tag is the given prefix followed by the class name.
     */
    private val logTag = shortNameForTag + "InterstitialAdShowListener"

    /**
     * Marks the ad as closed, then stops intercepting activity lifecycle callbacks. The cast
     * throws if the provider is not a ContextReference, and with no application nothing is
     * unregistered.
     */
    override fun onAdDismissedFullScreenContent() {
        LogUtils.debug(StringBuilder(), logTag, " - onAdDismissedFullScreenContent() triggered")
        adDisplay.closeListener.set(true)

        // unregister Activity lifecycle callbacks
        (activityProvider as ContextReference).application?.unregisterActivityLifecycleCallbacks(activityInterceptor)
    }

    /**
     * The interceptor is unregistered here as well as on dismissal, so it does not stay registered
     * after a failed show.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        Logger.debug("$logTag - onAdFailedToShowFullScreenContent() triggered - ${adError.code} - ${adError.message}.")

        // unregister Activity lifecycle callbacks
        (activityProvider as ContextReference).application?.unregisterActivityLifecycleCallbacks(activityInterceptor)

        // notify if ad isn't displayed successfully
        adDisplay.displayEventStream.sendEvent(DisplayResult(adError.toDisplayError()))
    }

    override fun onAdImpression() {
        LogUtils.debug(StringBuilder(), logTag, " - onAdImpression() triggered")
        // An impression reported here is recorded as billable.
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() {
        LogUtils.debug(StringBuilder(), logTag, " - onAdClicked() triggered")
        adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdShowedFullScreenContent() {
        LogUtils.debug(StringBuilder(), logTag, " - onAdShowedFullScreenContent() triggered")
        // notify if ad is displayed successfully
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }
}
