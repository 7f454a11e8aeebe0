/*
 * An (AdsError) -> Unit that answers an error by calling RewardedAdLoader.loadSspIfTierMatches
 * with the load state captured at construction, including retryIndex, bidFloor and sessionState.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class RewardedInterstitialErrorAction(
    private val context: Context,
    private val adConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val price: Double,
    private val isBidding: Boolean,
    private val onRetry: () -> Unit,
    private val adWidth: Int,
    private val adHeight: Int,
    private val requestType: Int,
    private val bidFloor: Double,
    private val adResult: AdMetadata,
    private val isPreload: Boolean,
    private val placement: String,
    private val retryIndex: Int,
    private val sessionState: BidInfo?,
) : (AdsError) -> Unit {
    override fun invoke(adError: AdsError) {
        // All arguments are fixed when the action is built. A caller that needs another
        // retryIndex, bidFloor or adResult must build a new action. Whether anything loads is
        // decided inside loadSspIfTierMatches; this class adds no check of its own.
        RewardedAdLoader.loadSspIfTierMatches(
            context,
            adConfig,
            adUnitId,
            listener,
            rewardListener,
            price,
            isBidding,
            onRetry,
            adWidth,
            adHeight,
            requestType,
            bidFloor,
            adResult,
            isPreload,
            placement,
            retryIndex,
            sessionState
        )
    }
}
