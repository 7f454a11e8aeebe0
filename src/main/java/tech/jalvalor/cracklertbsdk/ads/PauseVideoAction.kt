/*
 * Reports a pause to the video's media events, swallowing any failure.
 */
package tech.jalvalor.cracklertbsdk.ads

internal class PauseVideoAction(private val video: CrackleRtbMrecVideo) {
    suspend fun execute() {
        try { video.mediaEvents?.pause() } catch (_: Throwable) {}
    }
}
