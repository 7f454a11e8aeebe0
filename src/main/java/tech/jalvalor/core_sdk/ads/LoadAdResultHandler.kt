/*
 * Callback that continues a rewarded SSP request once AdMetadata arrives. It carries the whole
 * request state, including the timeout, retry counters, auto-show flag, request id and ad type. It
 * forwards that state to RewardedAdRequester.requestSspAd.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.TargetData
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

internal class LoadAdResultHandler(
    val ssp: SSP, val context: Context, val adInfo: AdUnitInfo,
    val adUnitId: String, val adListener: CrackleAdListener?,
    val rewardListener: CrackleUserRewardListener?, val price: Double,
    val isTest: Boolean, val onComplete: () -> Unit, val timeoutMs: Int,
    val retryCount: Int, val maxRetries: Int, val autoShow: Boolean,
    val requestId: String?, val adType: Int, val params: TargetData?
) : (AdMetadata) -> Unit {
    override fun invoke(meta: AdMetadata) {
        // The token and price are read out of the metadata and passed on their own, followed by
        // the whole metadata object and a true flag. The constructor's price is still sent earlier
        // in the list, so the requester receives both prices.
        RewardedAdRequester.requestSspAd(
            ssp, context, adInfo, adUnitId, adListener,
            rewardListener, price, isTest, onComplete, timeoutMs,
            retryCount, maxRetries, autoShow, requestId, adType,
            params, meta.token, meta.price, meta, true
        )
    }
}
