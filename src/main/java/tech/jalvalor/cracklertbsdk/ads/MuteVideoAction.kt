/*
 * Reports volume 0 to the video's media events, swallowing any failure.
 */
package tech.jalvalor.cracklertbsdk.ads

internal class MuteVideoAction(private val video: CrackleRtbMrecVideo) {
    suspend fun execute() {
        try { video.mediaEvents?.volumeChange(0f) } catch (_: Throwable) {}
    }
}
