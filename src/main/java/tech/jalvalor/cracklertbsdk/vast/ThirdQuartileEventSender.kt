package tech.jalvalor.cracklertbsdk.vast

/**
 * Sends playback reach the third quartile event
 */
internal class ThirdQuartileEventSender(private val video: ShowFullScreenVideo) {
    fun send() = runCatching {
        // runCatching keeps a failing call inside; null mediaEvents sends nothing.
        video.mediaEvents?.thirdQuartile()
    }
}
