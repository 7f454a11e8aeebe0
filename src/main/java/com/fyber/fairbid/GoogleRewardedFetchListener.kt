/*
 * Turns a failed Google rewarded ad load into a fetch failure on the shared fetch result future.
 * The load error code is mapped to a RequestFailure and paired with the error's own message, and
 * log lines use a tag built from shortNameForTag.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.mediation.adapter.google.GoogleBaseNetworkAdapter
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class GoogleRewardedFetchListener(
    val fetchResult: SettableFuture<DisplayableFetchResult>,
    val activityProvider: ActivityProvider,
    val uiExecutor: ExecutorService,
    val activityInterceptor: ActivityResumedListener,
    val adapter: GoogleBaseNetworkAdapter,
    val executor: ScheduledExecutorService,
    val shortNameForTag: String
) : RewardedAdLoadCallback() {

    /**
     * For example, a shortNameForTag of X gives the tag XRewardedFetchListener.
     */
    val logTag = "${shortNameForTag}RewardedFetchListener"

    override fun onAdLoaded(rewardedAd: RewardedAd) {
    }

    override fun onAdFailedToLoad(loadError: LoadAdError) {
        Logger.debug("$logTag - onAdFailedToLoad() triggered - ${loadError.code} - ${loadError.message}.")
        // Codes 0 to 3 map to internal, configuration, network and no-fill failures; any other
        // code, such as 7, becomes UNKNOWN.
        val fetchFailure = when (loadError.code) {
            0 -> RequestFailure.INTERNAL
            1 -> RequestFailure.CONFIGURATION_ERROR
            2 -> RequestFailure.NETWORK_ERROR
            3 -> RequestFailure.NO_FILL
            else -> RequestFailure.UNKNOWN
        }

        fetchResult.set(DisplayableFetchResult(FetchFailure(fetchFailure, loadError.message)))
    }
}
