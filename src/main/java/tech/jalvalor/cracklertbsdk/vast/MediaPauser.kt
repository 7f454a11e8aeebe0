/*
 * Signals a pause on the video's media events, if there are any, and swallows errors.
 */
package tech.jalvalor.cracklertbsdk.vast

internal class MediaPauser(private val video: ShowFullScreenVideo) {

    fun pause() {
        try {
            video.mediaEvents?.pause()
        } catch (e: Throwable) {
            // Ignore
        }
    }
}
