/*
 * Feeds a failure into RewardedAdLoader2.dispatchAdRequest, reusing the captured rewarded load
 * context, the cached metadata and the index.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Failure callback for rewarded bids: hands the error on to
 * [CrackleRewardedAd.rewardHelper].
 */
internal class RewardedAdFailureCallback(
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
    private val cacheAd: AdMetadata,
    private val index: Int
) : (AdsError) -> Unit {

    /**
     * Mirrors RewardedAdLoadCallback2. Here the metadata is fixed at construction as cacheAd and
     * the error varies per call; there, the error is fixed and the metadata varies.
     */
    override fun invoke(error: AdsError) {
        RewardedAdLoader2.dispatchAdRequest(
            context, adUnitConfig, adUnitId,
            listener, rewardListener, price, autoLoad, callback,
            width, height, cacheAd, true, error, index
        )
    }
}
