/*
 * Defers a rewarded ad request until invoked, then calls RewardedAdLoader2.dispatchAdRequest with
 * both listeners, the price, onFinished and requestIndex. The remaining values are fixed: false,
 * two zeros, a new empty AdMetadata for each run, false again and AdErrors.internalError, so every
 * run starts from the same values.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context

import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class RewardedLoadTask(
    private val context: Context,
    private val adRequest: AdUnitInfo,
    private val placementId: String,
    private val listener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val price: Double,
    private val onFinished: () -> Unit,
    private val requestIndex: Int,
) : () -> Unit {

    override fun invoke() {
        RewardedAdLoader2.dispatchAdRequest(
            context,
            adRequest,
            placementId,
            listener,
            rewardListener,
            price,
            false,
            onFinished,
            0,
            0,
            AdMetadata(),
            false,
            AdErrors.internalError,
            requestIndex,
        )
    }
}
