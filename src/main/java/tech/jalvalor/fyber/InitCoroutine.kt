package tech.jalvalor.fyber

import tech.jalvalor.s6.FyberMarketplaceSsp
import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.SettingsSnapshot

/**
 * Gets triggered when init method is called
 */
@Suppress("unused")
internal suspend fun FyberMarketplaceSsp.runInit(
    sessionData: SettingsSnapshot,
    context: Context,
    appKey: String,
    appId: String,
    onSuccess: () -> Unit
) {
    var attempt = 0
    // Only a threshold of exactly zero mutes video.
    InneractiveAdManager.setMuteVideo(sessionData.threshold.toFloat() == 0f)

    // The first attempt runs before the loop, so maxRetries 3 allows at most four attempts and
    // three seconds of waiting.
    resolveConfigEntries()

    // Waits one second between attempts until entries are available or retries run out
    while (FyberMarketplaceSsp.primaryEntries.isEmpty() && attempt < sessionData.limit) {
        delay(1000)
        resolveConfigEntries()
        attempt++
    }
    // Reached even if entries are still empty once retries run out.
    retryInit(context, appKey, appId, sessionData.limit, onSuccess)
}
