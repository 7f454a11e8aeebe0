/*
 * Starts an Open Measurement session for the video when the OM SDK is active and the video has a
 * partner. It builds a new session from the video's configuration and context, registers the web
 * view, creates ad and media event objects, starts the session and sends a loaded event. The
 * created objects are stored on the video for later event calls.
 */
package tech.jalvalor.cracklertbsdk.ads

import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import com.iab.omid.library.crackletech.adsession.media.Position
import com.iab.omid.library.crackletech.adsession.media.VastProperties

internal class OmidSessionStarter(
    private val video: CrackleRtbMrecVideo
) {

    fun start() {
        try {
            if (Omid.isActive()) {
                if (video.partner != null) {
                    // An existing session is only dropped, not finished, before a new one replaces
                    // it.
                    if (video.adSession != null) {
                        video.adSession = null
                    }

                    video.adSession = AdSession.createAdSession(
                        video.adSessionConfiguration,
                        video.adSessionContext
                    )

                    video.adSession?.registerAdView(video.webView)

                    video.adEvents = AdEvents.createAdEvents(video.adSession)
                    video.mediaEvents = MediaEvents.createMediaEvents(video.adSession)

                    // The loaded event is sent only after start, with properties for non-skippable
                    // media at a standalone position.
                    video.adSession?.start()
                    val vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(
                        false,
                        Position.STANDALONE
                    )
                    video.adEvents?.loaded(vastProperties)
                }
            }
        } catch (_: Throwable) {
        }
    }
}
