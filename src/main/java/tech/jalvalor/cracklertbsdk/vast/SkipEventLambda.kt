/*
 * Reports a skip to the video's media events, ignoring any exception.
 */
package tech.jalvalor.cracklertbsdk.vast

internal class SkipEventLambda(
    private val video: ShowFullScreenVideo,
) {
    suspend fun invoke() {
        runCatching {
            video.mediaEvents?.skipped()
        }
    }
}
