package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.network.TrackingClient

/**
 * Fetches the markup from markupUri, using an empty string when it is absent, stores it as
 * adMarkup, then loads the MREC video. Any failure is swallowed.
 */
internal suspend fun nativeUrlFetchCoroutine(crackleRtbNative: CrackleRtbNative) {
    try {
        crackleRtbNative
                .nativeAd.logo?.toString().orEmpty()
                .let { TrackingClient.sendTrackingRequest(it) }
                .let { crackleRtbNative.adMarkup = it }

        crackleRtbNative.loadMrecVideo()
    } catch (e: Throwable) {
    }
}
