/*
 * Reports a volume of zero to the video's media events, if any, and ignores errors.
 */
package tech.jalvalor.cracklertbsdk.vast

internal class MuteVideoJob(private val video: ShowFullScreenVideo) {

    suspend fun run() {
        try {
            video.mediaEvents?.volumeChange(0F)
        } catch (t: Throwable) {
        }
    }
}
