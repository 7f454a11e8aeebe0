package tech.jalvalor.cracklertbsdk.ads

/**
 * Relays a "Video in 3q" signal to OM SDK.
 */
class ThirdQuartileReporter(
    private val video: CrackleRtbMrecVideo
) {
    fun run() {
        // Nothing is sent until mediaEvents exists; exceptions never reach the caller.
        try {
            // Notifies the MediaEvents object that the video has reached third quartile
            video.mediaEvents?.thirdQuartile()
        } catch (t: Throwable) {
            // Measurement errors are ignored
        }
    }
}
