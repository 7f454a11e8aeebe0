/*
 * Reacts to a full-screen video becoming viewable by notifying the shared VAST listener and
 * timestamping a "viewability" entry in that video's event log.
 */
package tech.jalvalor.cracklertbsdk.vast;

import kotlin.Pair;

import tech.jalvalor.cracklertbsdk.viewability.ViewabilityListener;

public final class FullScreenVideoViewabilityListener implements ViewabilityListener {

    public final ShowFullScreenVideo video;

    public FullScreenVideoViewabilityListener(ShowFullScreenVideo video) {
        this.video = video;
    }

    @Override
    public final void onViewable() {
        // The listener is a static field on ShowFullScreenVideo, so all videos share it, and it
        // may be null.
        if (ShowFullScreenVideo.vastAdListener != null)
            ShowFullScreenVideo.vastAdListener.onAdViewabilityGenerated();
        // The log entry is added even when no listener is set, stamped in wall-clock milliseconds.
        video.getEventLog().add(new Pair<>(System.currentTimeMillis(), "viewability"));
    }
}
