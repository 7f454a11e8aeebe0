/*
 * Interstitial variant of the Unity cached ad. It passes a newly built ad display to the shared
 * base and overrides only the log tag and the show listener.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ActivityProvider
import com.unity3d.ads.UnityAds
import java.util.concurrent.ScheduledExecutorService

internal class UnityInterstitialCachedAd(
    placementId: String,
    activityProvider: ActivityProvider,
    executorService: ScheduledExecutorService
) : UnityCachedAd(
    placementId,
    activityProvider,
    AdDisplay.newBuilder().build(),
    executorService
) {

    override val logTag: String
        get() = "UnityAdsInterstitialCachedAd"

    // The show completion state is ignored for interstitials
    override fun createShowListener(): (UnityAds.UnityAdsShowCompletionState) -> Unit = { }
}
