/*
 * Starts a rewarded request as a () -> Unit. It calls RewardedAdLoader2.dispatchAdRequest with the
 * captured unit, listeners, price, bidding flag and onRetry.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class RewardedAdLoadAction(
    private val context: Context,
    private val adConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val price: Double,
    private val isBidding: Boolean,
    private val onRetry: () -> Unit,
    private val requestType: Int
) : () -> Unit {
    override fun invoke() {
        // Width and height are passed as 0. Where the result and error callbacks in this package
        // pass true with a real result or error, this call passes false with a default
        // AdMetadata() and AdErrors.internalError.
        RewardedAdLoader2.dispatchAdRequest(
            context,
            adConfig,
            adUnitId,
            listener,
            rewardListener,
            price,
            isBidding,
            onRetry,
            0,
            0,
            AdMetadata(),
            false,
            AdErrors.internalError,
            requestType
        )
    }
}
