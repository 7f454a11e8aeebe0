/*
 * Reports a volume change through the video's media events, always passing 1.
 */
package tech.jalvalor.cracklertbsdk.vast

/**
 * Sends volume change event
 */
internal class VolumeChangeEventSender(private val video: ShowFullScreenVideo) {
    fun send() = runCatching {
        video.mediaEvents?.volumeChange(1f)
    }
}
