/*
 * Receives bid AdMetadata and forwards it to AdWaterfallLoader.loadFromSsp together with fifteen
 * captured values. The metadata's token and price are passed separately, then the metadata itself
 * and a final true.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context

internal class InterstitialSspLambda(
    private val ssp: tech.jalvalor.core_sdk.ssp.SSP,
    private val context: Context,
    private val config: tech.jalvalor.core_sdk.core.AdUnitInfo,
    private val adUnitId: String,
    private val listener: tech.jalvalor.core_sdk.listener.CrackleAdListener?,
    private val price: Double,
    private val useCache: Boolean,
    private val onFailure: () -> Unit,
    private val firstCount: Int,
    private val secondCount: Int,
    private val thirdCount: Int,
    private val hasBid: Boolean,
    private val mediationId: String,
    private val adType: Int,
    private val loadOptions: tech.jalvalor.core_sdk.core.BidInfo?
) : (tech.jalvalor.core_sdk.core.AdMetadata) -> Unit {
    /**
     * Only the metadata differs between calls. The three counts, hasBid, mediationId, adType and
     * loadOptions stay as captured at construction.
     */
    override fun invoke(metadata: tech.jalvalor.core_sdk.core.AdMetadata) {
        tech.jalvalor.core_sdk.ads.AdWaterfallLoader.loadFromSsp(
            ssp,
            context,
            config,
            adUnitId,
            listener,
            price,
            useCache,
            onFailure,
            firstCount,
            secondCount,
            thirdCount,
            hasBid,
            mediationId,
            adType,
            loadOptions,
            metadata.token,
            metadata.price,
            metadata,
            true
        )
    }
}
