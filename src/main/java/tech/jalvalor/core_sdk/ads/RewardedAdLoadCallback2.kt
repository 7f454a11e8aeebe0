/*
 * Feeds freshly arrived bid metadata into RewardedAdLoader2.dispatchAdRequest along with the
 * rewarded load context captured at construction.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class RewardedAdLoadCallback2(
    private val context: Context,
    private val adUnitConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val price: Double,
    private val autoLoad: Boolean,
    private val callback: () -> Unit,
    private val width: Int,
    private val height: Int,
    private val error: AdsError,
    private val index: Int
) : (AdMetadata) -> Unit {
    /**
     * The error passed on is the one captured at construction, not one from this call. The literal
     * true matches what RewardedAdFailureCallback passes, so both paths reach dispatchAdRequest in
     * the same form.
     */
    override fun invoke(metadata: AdMetadata) {
        RewardedAdLoader2.dispatchAdRequest(
            context, adUnitConfig, adUnitId, listener,
            rewardListener, price, autoLoad, callback,
            width, height, metadata, true, error, index
        )
    }
}
