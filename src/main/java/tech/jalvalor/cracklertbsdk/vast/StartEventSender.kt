/*
 * Reports playback start through the video's media events, passing the duration converted to float
 * and 0.
 */
package tech.jalvalor.cracklertbsdk.vast

/**
 * Sends playback start event
 */
internal class StartEventSender(
    private val video: ShowFullScreenVideo,
    private val duration: Double,
) {
    fun send() = runCatching {
        video.mediaEvents?.start(duration.toFloat(), 0f)
    }
}
