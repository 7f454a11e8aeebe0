/*
 * Finishes the video's ad session, then clears it so later calls do nothing. Errors are swallowed.
 */
package tech.jalvalor.cracklertbsdk.vast

internal class AdSessionFinisher(private val video: ShowFullScreenVideo) {

    fun finishAdSession() {
        try {
            video.adSession?.finish()
            video.adSession = null
        } catch (e: Throwable) {
            // Ignore
        }
    }
}
