/*
 * Reports a click interaction to the video's media events, if present, and swallows any Throwable
 * the call raises.
 */
package tech.jalvalor.cracklertbsdk.ads

internal class ClickAdAction(private val video: CrackleRtbMrecVideo) {
    suspend fun execute() {
        try {
            val mediaEvents = video.mediaEvents
            mediaEvents?.adUserInteraction(
                com.iab.omid.library.crackletech.adsession.media.InteractionType.CLICK
            )
        } catch (_: Throwable) {}
    }
}
