/*
 * Opens a measurement session for the full-screen video when OMID is active and a partner is set,
 * then starts a viewability monitor on its web view. The first exception silently ends the
 * remaining steps.
 */
package tech.jalvalor.cracklertbsdk.vast

import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import com.iab.omid.library.crackletech.adsession.media.Position
import com.iab.omid.library.crackletech.adsession.media.VastProperties
import tech.jalvalor.cracklertbsdk.viewability.WebViewViewabilityMonitor

internal class StartAdSessionLambda(
    private val video: ShowFullScreenVideo,
    private val duration: Any?,
) {
    suspend fun invoke() {
        runCatching {
            if (Omid.isActive()) {
                video.partner?.let {
                    if (video.adSession != null) video.adSession = null
                    // Replaces any earlier session, so the ad and media events below are rebuilt
                    // against the new one before start() and loaded() are called.
                    video.adSession = AdSession.createAdSession(
                        video.adSessionConfiguration,
                        video.adSessionContext,
                    )
                    video.adSession?.registerAdView(video.webView)
                    video.adEvents = AdEvents.createAdEvents(video.adSession)
                    video.mediaEvents = MediaEvents.createMediaEvents(video.adSession)
                    video.adSession?.start()

                    // Smart-casts the duration for toFloat below. A null or non-Number duration
                    // throws here, and runCatching swallows it, so loaded() and the viewability
                    // monitor are both skipped.
                    duration as Number

                    val vastProperties = VastProperties.createVastPropertiesForSkippableMedia(
                        duration.toFloat(),
                        false,
                        Position.STANDALONE,
                    )
                    video.adEvents?.loaded(vastProperties)
                }
            }
            // Runs whether or not OMID is active or a partner is set. A null webView throws, and
            // the monitor then never starts.
            WebViewViewabilityMonitor(
                video.webView!!,
                FullScreenVideoViewabilityListener(video),
                2000L,
            ).start()
        }
    }
}
