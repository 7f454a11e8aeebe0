/*
 * Signals a resume on the video's media events, if there are any, and swallows errors.
 */
package tech.jalvalor.cracklertbsdk.vast

internal class MediaResumer(private val video: ShowFullScreenVideo) {

    fun resume() {
        try {
            video.mediaEvents?.resume()
        } catch (e: Throwable) {
            // Ignore
        }
    }
}
