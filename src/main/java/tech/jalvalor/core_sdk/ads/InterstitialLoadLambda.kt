/*
 * Continues a bid result. Given AdMetadata, it calls CrackleInterstitialAd.loadFromSsp with its
 * fifteen captured values, followed by the metadata's token, its price, the metadata itself and a
 * trailing true.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context

internal class InterstitialLoadLambda(
    private val ssp: tech.jalvalor.core_sdk.ssp.SSP,
    private val context: Context,
    private val config: tech.jalvalor.core_sdk.core.AdUnitInfo,
    private val adUnitId: String,
    private val listener: tech.jalvalor.core_sdk.listener.CrackleAdListener?,
    private val price: Double,
    private val cacheOnLoad: Boolean,
    private val onFailure: () -> Unit,
    private val requestCount: Int,
    private val batchSize: Int,
    private val pollInterval: Int,
    private val useCache: Boolean,
    private val mediationId: String,
    private val adType: Int,
    private val loadOptions: tech.jalvalor.core_sdk.core.BidInfo?
) : (tech.jalvalor.core_sdk.core.AdMetadata) -> Unit {
    /**
     * Token and price are read from the metadata on each call, while the other fifteen arguments
     * stay as captured. One instance can therefore serve several metadata values with the same
     * unit state.
     */
    override fun invoke(bidMetadata: tech.jalvalor.core_sdk.core.AdMetadata) {
        // The metadata is passed twice: split into token and price, and as the whole object.
        tech.jalvalor.core_sdk.ads.CrackleInterstitialAd.loadFromSsp(
            ssp,
            context,
            config,
            adUnitId,
            listener,
            price,
            cacheOnLoad,
            onFailure,
            requestCount,
            batchSize,
            pollInterval,
            useCache,
            mediationId,
            adType,
            loadOptions,
            bidMetadata.token,
            bidMetadata.price,
            bidMetadata,
            true
        )
    }
}
