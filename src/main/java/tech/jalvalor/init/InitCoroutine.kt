/*
 * Starts the Google Mobile Ads SDK for this adapter. isInitialized runs before
 * MobileAds.initialize, so it fires even if initialization then throws. The app volume comes from
 * the snapshot's threshold as a Float, and failures are only reported, never rethrown.
 */
package tech.jalvalor.init

import tech.jalvalor.s3.GoogleAdManagerSsp
import tech.jalvalor.s14.AdMobVersionLogger
import tech.jalvalor.core_sdk.core.SdkCore
import android.content.Context
import com.google.android.gms.ads.MobileAds
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.SettingsSnapshot

internal suspend fun (GoogleAdManagerSsp).initCoroutine(
    isInitialized: () -> Unit, context: Context, snapshot: SettingsSnapshot
) {
    try {
        isInitialized()
        MobileAds.initialize(context)
        MobileAds.setAppVolume(snapshot.threshold.toFloat())
    } catch (throwable: Throwable) {
        AdMobVersionLogger.appendVersionAndReport(StringBuilder("ssp=s3&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, throwable.stackTraceToString())
    }
}
