package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.core.domain.utils.AdErrors
import tech.jalvalor.cracklertbsdk.network.TrackingClient

/**
 * Fetches the markup from the vasttag Uri kept in nativeAd.logo, using an empty string when it is
 * absent, stores it as adMarkup, then loads the MREC video. Any failure is reported to the
 * listener as an internal error.
 */
internal suspend fun fetchNativeVideoMarkup(ad: CrackleRtbNative) {
    try {
        ad
                .nativeAd.logo?.toString().orEmpty()
                .let { TrackingClient.sendTrackingRequest(it) }
                .let { ad.adMarkup = it }

        ad.loadMrecVideo()
    } catch (e: Throwable) {
        ad.listener?.onAdLoadFailed(AdErrors.internalError)
    }
}
