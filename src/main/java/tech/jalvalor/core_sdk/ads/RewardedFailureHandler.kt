/*
 * Turns a rewarded load failure into the next step of the waterfall. Invoking it with an AdsError
 * calls RewardedAdLoader.loadNextSspGroup with the request data captured at construction, a fixed
 * true and that error, passed through unchanged. The handler keeps no state between calls, so each
 * invoke makes one more loadNextSspGroup call.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class RewardedFailureHandler(
    private val context: Context,
    private val adRequest: AdUnitInfo,
    private val placementId: String,
    private val listener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val price: Double,
    private val waterfallEnabled: Boolean,
    private val onFinished: () -> Unit,
    private val requestIndex: Int,
    private val sourceCount: Int,
    private val adConfig: AdMetadata,
    private val priority: Int,
) : Function1<AdsError, Unit> {
    override fun invoke(adsError: AdsError) {
        RewardedAdLoader.loadNextSspGroup(
            context,
            adRequest,
            placementId,
            listener,
            rewardListener,
            price,
            waterfallEnabled,
            onFinished,
            requestIndex,
            sourceCount,
            adConfig,
            true,
            adsError,
            priority,
        )
    }
}
