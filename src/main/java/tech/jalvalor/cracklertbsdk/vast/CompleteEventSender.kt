/*
 * Reports playback completion through the video's media events, if any are set.
 */
package tech.jalvalor.cracklertbsdk.vast

/**
 * Sends playback complete event
 */
internal class CompleteEventSender(private val video: ShowFullScreenVideo) {
    fun send() = runCatching {
        video.mediaEvents?.complete()
    }
}
