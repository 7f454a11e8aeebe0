/*
 * Defers the same RewardedAdLoader.loadNextSspGroup call as RewardedErrorLambda, but takes the
 * cache flag from the captured useCache instead of fixing it to false.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context

internal class RewardedInterstitialErrorLambda(
    private val context: Context,
    private val config: tech.jalvalor.core_sdk.core.AdUnitInfo,
    private val adUnitId: String,
    private val listener: tech.jalvalor.core_sdk.listener.CrackleAdListener?,
    private val rewardListener: tech.jalvalor.core_sdk.listener.CrackleUserRewardListener?,
    private val price: Double,
    private val useCache: Boolean,
    private val onFailure: () -> Unit,
    private val retryCount: Int
) : () -> Unit {
    override fun invoke() {
        // Counts are fixed to 0, the metadata is a new AdMetadata, the bid flag is false and the
        // error is AdErrors.internalError. retryCount is passed through as captured.
        RewardedAdLoader.loadNextSspGroup(
            context,
            config,
            adUnitId,
            listener,
            rewardListener,
            price,
            useCache,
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
