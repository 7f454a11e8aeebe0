/*
 * Loads VAST data for an interstitial ad by running a parse job in the given scope and waiting up
 * to five seconds for it. On timeout the listener is told at once, but the parse is still awaited,
 * and a usable result goes to the offline ad records instead of being shown.
 */
package tech.jalvalor.cracklertbsdk.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdCounters
import tech.jalvalor.cracklertbsdk.core.offline.model.OfflineAdRecord
import tech.jalvalor.cracklertbsdk.vast.TrackingUrls

suspend fun CrackleRtbInterstitialAd.loadVast(scope: CoroutineScope) {
    try {
        val deferred = scope.async { InterstitialTimeoutJob(this@loadVast).run() }
        withTimeoutOrNull(5000L) {
            VastParseAwaiter(deferred).await()
        }?.let {
            vastData = it
        } ?: run {
            // Setting the flag first makes the later branches skip a second failure callback and
            // store the ad offline.
            vastParseTimedOut.set(true)
            listener?.onAdLoadFailed(AdError(1000, "Vast Parsing Timeout Error"))
            // Waits for the same job with no time limit.
            vastData = deferred.await()
        }

        val linear = vastData?.linear
        val mediaFiles = linear?.mediaFiles

        // A null media file list passes here; only an empty list counts as absent.
        if (linear == null || (mediaFiles != null && mediaFiles.isEmpty())) {
            if (!vastParseTimedOut.get())
                listener?.onAdLoadFailed(AdError(401, "Media File Absent Error"))

            vastData?.errorUrl?.let { TrackingUrls.fireErrorUrls(it, 401) }

            BidManager.logError(
                adUnitId,
                "Sdk Ver: 2.2.68 Media File Absent Error\nAdm is \n $adMarkup", demandPartner
            )
        } else if (!vastParseTimedOut.get()) {
            onVastAdReady()
        } else {
            AdCounters.offlineAds.add(
                OfflineAdRecord(
                    bidResponse, vastData, loadTimeSeconds
                )
            )
        }
    } catch (e: Throwable) {
        // Any throwable, including one from the awaited parse job, is reported with code 100.
        listener?.onAdLoadFailed(AdError(100, "Vast parsing failed."))

        BidManager.logError(
            adUnitId,
            "Sdk Ver: 2.2.68 Vast Parsing Failed Error\nAdm is \n $adMarkup\nError Is: ${e.message}",
            demandPartner
        )
    }
}
