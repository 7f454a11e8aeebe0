/*
 * Passes bid metadata into RewardedAdLoader.loadSspAd for one SSP, together with the full rewarded
 * load context captured at construction, so the loader can start the SSP request once metadata
 * exists.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspLoadCallback(
    private val ssp: SSP,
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
    private val index: Int,
    private val isNative: Boolean,
    private val mediaType: String,
    private val timeout: Int,
    private val sspInfo: BidInfo?
) : (AdMetadata) -> Unit {
    override fun invoke(metadata: AdMetadata) {
        // Token and price are unpacked from metadata and also passed inside the whole metadata
        // object, so the loader receives them twice. The trailing true is fixed for every call,
        // and sspInfo may be null.
        RewardedAdLoader.loadSspAd(
            ssp,
            context,
            adUnitConfig,
            adUnitId,
            listener,
            rewardListener,
            price,
            autoLoad,
            callback,
            width,
            height,
            index,
            isNative,
            mediaType,
            timeout,
            sspInfo,
            metadata.token,
            metadata.price,
            metadata,
            true
        )
    }
}
