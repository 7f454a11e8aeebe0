/*
 * Starts an app-open ad load whose request is built from the bid cpm and extras. The result goes
 * to an AppOpenLoadCallback, which caches the ad and notifies the publisher. An exception thrown
 * while starting the load is only reported through AdMobVersionLogger, and in that case
 * publisherListener receives no callback from this function.
 */
package tech.jalvalor.init

import tech.jalvalor.s3.GoogleAdManagerSsp
import tech.jalvalor.s14.AdMobVersionLogger
import tech.jalvalor.core_sdk.core.SdkCore
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.appopen.AppOpenAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal suspend fun (GoogleAdManagerSsp).loadAppOpenAdCoroutine(
    context: Context,
    key: String,
    crackle: GoogleAdManagerSsp,
    cpm: Double,
    extras: Bundle,
    ttl: Int,
    placementId: String,
    publisherListener: CrackleAdListener,
    onRevenuePaid: (Double) -> Unit
) {
    try {
        AppOpenAd.load(
            context, key, crackle.buildAdRequest(cpm, extras),
            AppOpenLoadCallback(
                context, cpm, crackle, ttl, placementId,
                publisherListener, onRevenuePaid
            )
        )
    } catch (throwable: Throwable) {
        AdMobVersionLogger.appendVersionAndReport(StringBuilder("ssp=s3&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, throwable.stackTraceToString())
    }
}
