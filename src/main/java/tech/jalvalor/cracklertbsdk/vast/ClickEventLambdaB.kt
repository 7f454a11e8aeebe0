/*
 * Reports a click interaction to the video's media events, if any, and ignores any exception
 * thrown.
 */
package tech.jalvalor.cracklertbsdk.vast

import com.iab.omid.library.crackletech.adsession.media.InteractionType

internal class ClickEventLambdaB(
    private val video: ShowFullScreenVideo,
) {
    suspend fun invoke() {
        runCatching {
            video.mediaEvents?.adUserInteraction(InteractionType.CLICK)
        }
    }
}
