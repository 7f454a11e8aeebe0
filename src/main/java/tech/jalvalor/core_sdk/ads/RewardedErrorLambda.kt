/*
 * Defers a call to RewardedAdLoader.loadNextSspGroup, capturing both the ad listener and the
 * reward listener.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context

internal class RewardedErrorLambda(
    private val context: Context,
    private val config: tech.jalvalor.core_sdk.core.AdUnitInfo,
    private val adUnitId: String,
    private val listener: tech.jalvalor.core_sdk.listener.CrackleAdListener?,
    private val rewardListener: tech.jalvalor.core_sdk.listener.CrackleUserRewardListener?,
    private val price: Double,
    private val onFailure: () -> Unit,
    private val retryCount: Int
) : () -> Unit {
    override fun invoke() {
        // The cache flag is always false, both counts are 0, the metadata is newly built, the bid
        // flag is false and the error is AdErrors.internalError. Only the captured values and
        // retryCount vary.
        RewardedAdLoader.loadNextSspGroup(
            context,
            config,
            adUnitId,
            listener,
            rewardListener,
            price,
            false,
            onFailure,
            0,
            0,
            tech.jalvalor.core_sdk.core.AdMetadata(),
            false,
            tech.jalvalor.core_sdk.core.AdErrors.internalError,
            retryCount
        )
    }
}
