package tech.jalvalor.cracklertbsdk.vast

/**
 * Sends playback reach the first quartile event
 */
internal class FirstQuartileEventSender(private val video: ShowFullScreenVideo) {
    /**
     * runCatching keeps a failing call inside; null mediaEvents sends nothing.
     */
    fun send() = runCatching {
        video.mediaEvents?.firstQuartile()
    }
}
