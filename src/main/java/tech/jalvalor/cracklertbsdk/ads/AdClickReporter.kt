package tech.jalvalor.cracklertbsdk.ads

import com.iab.omid.library.crackletech.adsession.media.InteractionType

/**
 * Relays a "User clicked" signal to OM SDK.
 */
class AdClickReporter(
    private val video: CrackleRtbMrecVideo
) {
    /**
     * Nothing is sent while mediaEvents is still null, and any exception is swallowed so the
     * caller never fails.
     */
    fun run() {
        try {
            // Notifies the MediaEvents object that the user clicked on the Ad
            video.mediaEvents?.adUserInteraction(InteractionType.CLICK)
        } catch (t: Throwable) {
            // Measurement errors are ignored
        }
    }
}
