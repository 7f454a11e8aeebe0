/*
 * Reports an ad impression through the video's ad events, if any are set.
 */
package tech.jalvalor.cracklertbsdk.vast

/**
 * Sends video impression event
 */
internal class ImpressionEventSender(private val video: ShowFullScreenVideo) {
    fun send() = runCatching {
        video.adEvents?.impressionOccurred()
    }
}
