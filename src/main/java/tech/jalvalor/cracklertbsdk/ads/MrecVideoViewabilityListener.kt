package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.viewability.ViewabilityListener

/** The MREC video's viewability: the listener hears it and the event is kept with the others it recorded. */
internal class MrecVideoViewabilityListener(
    private val video: CrackleRtbMrecVideo,
) : ViewabilityListener {
    override fun onViewable() {
        video.listener?.onAdViewabilityGenerated()
        video.pendingEvents.add(Pair(System.currentTimeMillis(), "viewability"))
    }
}
