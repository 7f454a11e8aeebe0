/*
 * An (AdMetadata) -> Unit that moves a rewarded load on to RewardedAdLoader.loadNextSspGroup. It
 * passes the returned metadata together with the attempt, retry count and error captured at
 * construction.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class RewardedInterstitialRewardAction(
    private val context: Context,
    private val adConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val price: Double,
    private val isBidding: Boolean,
    private val onRetry: () -> Unit,
    private val attempt: Int,
    private val retryCount: Int,
    private val adsError: AdsError,
    private val requestType: Int,
) : (AdMetadata) -> Unit {
    override fun invoke(result: AdMetadata) {
        // The fixed true sits between the metadata and the error, the same shape as the ad view
        // handlers' calls. attempt and retryCount are passed as built and are not advanced here,
        // so any step forward happens inside loadNextSspGroup or in whoever builds the next
        // action.
        RewardedAdLoader.loadNextSspGroup(
            context,
            adConfig,
            adUnitId,
            listener,
            rewardListener,
            price,
            isBidding,
            onRetry,
            attempt,
            retryCount,
            result,
            true,
            adsError,
            requestType
        )
    }
}
