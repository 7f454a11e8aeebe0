/*
 * Requests a bid for a rewarded ad unit at the given price, decodes the JSON response and stores
 * its markup, demand partner and impression tracker URL on the ad. VAST markup is handed to
 * RewardedAdLoadTask on an IO coroutine; any other markup clears preferCachedAd and loads through
 * loadNativeAd. A null response reports no fill, and any exception while decoding or loading
 * natively reports an internal error to the ad listener.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponseSerializer
import tech.jalvalor.cracklertbsdk.core.data.network.service.RtbApiService
import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdCounters
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdErrors

class RewardedAdLoadJob(
    private val context: Context,
    private val ad: CrackleRtbRewardedAd,
    private val price: Double,
) {
    suspend fun load() {
        val bidResponseStr =
            BidManager
                .generateBidRequest(context, ad.adUnitId, price, 3, null).data
        if (bidResponseStr == null) {
            ad.adListener?.onAdLoadFailed(AdErrors.noFillError)
            return
        }
        try {
            val response = RtbApiService.lenientJson.decodeFromString(BidResponseSerializer, bidResponseStr)
            ad.bidResponse = response
            ad.adMarkup = response?.adm.orEmpty()
            // Only logEnabled equal to 1 enables BidManager's logging; a missing or different
            // value disables it for later requests.
            BidManager.enabled.set(ad.bidResponse?.logEnabled == 1)
            ad.demandPartner = ad.bidResponse?.demandPartner.orEmpty()
            ad.impressionTrackerUrl = AdCounters.buildImpressionUrl(ad.bidResponse?.impressionTracker.orEmpty())

            // Only markup opening with a VAST tag (after whitespace and an XML declaration) goes to
            // VAST loading. Anything else, including empty markup from a null adm, takes the native
            // path.
            if (Regex("^\\s*(<\\?xml[^>]*\\?>\\s*)?<VAST[\\s>]").containsMatchIn(ad.adMarkup)) {
                // The task runs in its own scope, so load() returns at once and the task's
                // failures bypass the catch here.
                CoroutineScope(Dispatchers.IO).launch {
                    RewardedAdLoadTask(ad).execute()
                }
            } else {
                // preferCachedAd is cleared before loadNativeAd runs, so that call already sees it
                // false.
                ad.preferCachedAd.set(false)
                ad.loadNativeAd()
            }
        } catch (e: Throwable) {
            ad.adListener?.onAdLoadFailed(AdErrors.internalError)
        }
    }
}
