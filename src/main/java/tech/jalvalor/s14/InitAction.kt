/*
 * Runs the audience-network callback, initializes the Mobile Ads SDK, then sets app volume,
 * reporting and swallowing any failure.
 */
package tech.jalvalor.s14

import android.content.Context
import com.google.android.gms.ads.MobileAds
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.core.SettingsSnapshot

internal fun GoogleMobileAdsSsp.initSdk(
    initAudiencesNetworksCallback: () -> Unit,
    context: Context,
    config: SettingsSnapshot,
) {
    runCatching {
        // This runs before MobileAds.initialize, so a throw here skips both initialization and
        // volume.
        initAudiencesNetworksCallback()
        MobileAds.initialize(context)
        // Sets the app volume from config.threshold, converted to Float.
        MobileAds.setAppVolume(config.threshold.toFloat())
    }.onFailure {
        AdMobVersionLogger.appendVersionAndReport(StringBuilder("ssp=s14&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, it.stackTraceToString())
    }
}
