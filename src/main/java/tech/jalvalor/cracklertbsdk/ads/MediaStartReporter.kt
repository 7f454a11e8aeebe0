package tech.jalvalor.cracklertbsdk.ads

/**
 * Relays a "Video Started" signal to OM SDK.
 */
class MediaStartReporter(
    private val video: CrackleRtbMrecVideo,
    private val startDuration: Double
) {
    fun run() {
        // startDuration is narrowed from Double to Float; volume 0 reports a muted start.
        try {
            // Notifies the MediaEvents object that the video has started, with zero volume
            video.mediaEvents?.start(startDuration.toFloat(), 0.0f)
        } catch (t: Throwable) {
            // Measurement errors are ignored
        }
    }
}
