/*
 * Requests a bid for an interstitial ad unit at the given price, decodes the JSON response and
 * copies its markup, demand partner and impression tracker onto the ad. Markup that opens with a
 * VAST tag is loaded on an IO coroutine; any other markup is prepared directly on the ad. Failures
 * go to the ad's listener: a null response as no fill, and an exception while decoding or
 * preparing as an internal error.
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

class InterstitialAdLoadJob(
    private val context: Context,
    private val ad: CrackleRtbInterstitialAd,
    private val price: Double,
) {
    suspend fun load() {
        val bidResponseStr =
            BidManager.generateBidRequest(context, ad.adUnitId, price, 2, null).data
        // A null response body ends the load with no fill, before any field on the ad is changed.
        if (bidResponseStr == null) {
            ad.listener?.onAdLoadFailed(AdErrors.noFillError)
            return
        }
        try {
            val response = RtbApiService.lenientJson.decodeFromString(BidResponseSerializer, bidResponseStr)
            ad.bidResponse = response
            ad.adMarkup = response?.adm.orEmpty()
            // Only a logEnabled value of exactly 1 turns BidManager's logging flag on. Null or any
            // other value turns it off for all later calls.
            BidManager.enabled.set(ad.bidResponse?.logEnabled == 1)
            ad.demandPartner = ad.bidResponse?.demandPartner.orEmpty()
            ad.impressionUrl = AdCounters.buildImpressionUrl(ad.bidResponse?.impressionTracker.orEmpty())

            // Leading whitespace and an XML declaration may come before the opening VAST tag. Other
            // markup, including empty, is prepared directly.
            if (Regex("^\\s*(<\\?xml[^>]*\\?>\\s*)?<VAST[\\s>]").containsMatchIn(ad.adMarkup)) {
                // The VAST load runs in a new scope not tied to this suspend call, so load()
                // returns first and its exceptions never reach the catch below.
                CoroutineScope(Dispatchers.IO).launch {
                    ad.loadVast(this)
                }
            } else {
                ad.useDirectShow.set(false)
                ad.prepareAd()
            }
        } catch (e: Throwable) {
            ad.listener?.onAdLoadFailed(AdErrors.internalError)
        }
    }
}
