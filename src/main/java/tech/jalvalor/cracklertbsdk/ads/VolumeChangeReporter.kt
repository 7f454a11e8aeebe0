package tech.jalvalor.cracklertbsdk.ads

/**
 * Relays a change to full volume to OM SDK.
 */
class VolumeChangeReporter(
    private val video: CrackleRtbMrecVideo
) {
    fun run() {
        // Always reports 1.0, the top of OM SDK's 0 to 1 volume range.
        try {
            // Notifies the MediaEvents object that the volume is now full
            video.mediaEvents?.volumeChange(1.0f)
        } catch (t: Throwable) {
            // Measurement errors are ignored
        }
    }
}
