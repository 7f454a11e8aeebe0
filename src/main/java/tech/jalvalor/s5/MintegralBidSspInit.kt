/*
 * Prepares the adapter when the key is non-empty: it loads the app id, waits for it up to a retry
 * limit, and then calls retryInit with the key and consent. Any thrown error is reported.
 */
package tech.jalvalor.s5

import android.content.Context
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.SettingsSnapshot

internal suspend fun initAdapter(
    key: String,
    settings: SettingsSnapshot,
    context: Context,
    adapter: MintegralBidSsp,
) {
    runCatching {
        if (key.isNotEmpty()) {
            // A threshold of exactly zero sets the shared reported flag before loading starts.
            if (settings.threshold.toFloat() == 0f) Constants.reported.set(true)
            context.loadAppId()

            // Poll once a second until the app id is available or the retry limit is reached
            var retry = 0
            // With a limit of 3 and no id ever appearing, this waits about three seconds and then
            // calls retryInit with the id still empty.
            while (Constants.appId.isEmpty() && retry < settings.limit) {
                delay(1000)
                context.loadAppId()
                retry++
            }

            adapter.retryInit(
                context,
                key,
                settings.consent,
            )
        }
    }.onFailure {
        AdController.reportSspException(
            it.stackTraceToString(),
            "ssp=s5&core=1.1.6&av=1.1.6.0",
        )
    }
}
