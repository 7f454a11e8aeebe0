package tech.jalvalor.cracklertbsdk.vast

/**
 * Sends playback reach midpoint event
 */
internal class MidpointEventSender(private val video: ShowFullScreenVideo) {
    /**
     * runCatching keeps a failing call inside; null mediaEvents sends nothing.
     */
    fun send() = runCatching {
        video.mediaEvents?.midpoint()
    }
}
