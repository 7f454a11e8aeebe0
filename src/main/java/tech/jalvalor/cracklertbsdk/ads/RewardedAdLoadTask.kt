/*
 * Loads a rewarded ad's VAST data and reports the outcome to its listener. The parse runs as an
 * async child and is given 5000 ms. Past that, error 1000 is reported and the task keeps waiting
 * for the parse. A missing linear or an empty media file list then gives error 401. Otherwise a
 * valid parse loads the ad, or is stored offline if it came after the timeout.
 */
package tech.jalvalor.cracklertbsdk.ads

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdCounters
import tech.jalvalor.cracklertbsdk.core.offline.model.OfflineAdRecord
import tech.jalvalor.cracklertbsdk.vast.TrackingUrls

internal class RewardedAdLoadTask(private val ad: CrackleRtbRewardedAd) {
    suspend fun execute() {
        try {
            // coroutineScope waits for the async child, and a failure in it is rethrown into the
            // catch below.
            coroutineScope {
                val deferredVast = async { RewardedTimeoutJob(ad).run() }
                // The timeout cancels only this await, not deferredVast, so the parse keeps
                // running.
                val result = withTimeoutOrNull(5000L) {
                    VastDeferredAwaiter(deferredVast).await()
                }
                if (result != null) {
                    ad.vastData = result
                } else {
                    // Report the timeout, but still wait for the parse so the ad can be kept for later use
                    ad.vastParseTimedOut.set(true)
                    ad.adListener?.onAdLoadFailed(AdError(1000, "Vast Parsing Timeout Error"))
                    ad.vastData = deferredVast.await()
                }
            }
            val linear = ad.vastData?.linear
            val mediaFiles = linear?.mediaFiles
            if (linear == null || (mediaFiles != null && mediaFiles.isEmpty())) {
                // After a timeout, error 1000 was already sent, so no second failure callback is
                // made.
                if (!ad.vastParseTimedOut.get()) {
                    ad.adListener?.onAdLoadFailed(AdError(401, "Media File Absent Error"))
                }
                ad.vastData?.errorUrl?.let { TrackingUrls.fireErrorUrls(it, 401) }
                BidManager.logError(
                    ad.impressionTrackerUrl,
                    "Sdk Ver: 2.2.68 Media File Absent Error\nAdm is \n ${ad.adMarkup}",
                    ad.demandPartner
                )
            } else {
                if (!ad.vastParseTimedOut.get()) {
                    ad.onAdLoaded()
                } else {
                    // A late but valid parse is kept for later use instead of loading the ad.
                    val record = OfflineAdRecord(ad.bidResponse, ad.vastData, ad.loadTimeSeconds)
                    AdCounters.offlineAds.add(record)
                }
            }
        } catch (e: Throwable) {
            ad.adListener?.onAdLoadFailed(AdError(100, "Vast parsing failed."))
            BidManager.logError(
                ad.impressionTrackerUrl,
                "Sdk Ver: 2.2.68 Vast Parsing Failed Error\nAdm is \n ${ad.adMarkup}\nError Is: ${e.message}",
                ad.demandPartner
            )
        }
    }
}
