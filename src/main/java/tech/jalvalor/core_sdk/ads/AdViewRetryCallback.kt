/*
 * Turns a failed attempt into a fresh SSP load preparation, replaying every captured banner
 * parameter unchanged, including the index, ratio and cached metadata.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.core.SspBid
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Failure callback for banner bids: hands the load on to [CrackleAdView.loader].
 */
internal class AdViewRetryCallback(
    private val context: Context,
    private val list: List<AdFormat2>,
    private val adUnitConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val autoLoad: Boolean,
    private val loading: AtomicBoolean,
    private val onLoaded: () -> Unit,
    private val onFailed: () -> Unit,
    private val width: Int,
    private val height: Int,
    private val index: Int,
    private val ratio: Double,
    private val cacheAd: AdMetadata,
    private val useCache: Boolean,
    private val mediaType: String,
    private val timeout: Int,
    private val sspInfo: BidInfo?
) : (AdsError) -> Unit {

    /**
     * The incoming error is ignored and each call passes prepareSspLoad the same arguments, so any
     * difference between attempts must come from state the loader reads itself, such as the
     * loading flag shared by reference.
     */
    override fun invoke(error: AdsError) {
        // sspInfo may be null and is passed through as is.
        CrackleAdView.loader.prepareSspLoad(
            context, list, adUnitConfig, adUnitId, listener,
            price, autoLoad, loading, onLoaded, onFailed,
            width, height, index, ratio, cacheAd, useCache,
            mediaType, timeout, sspInfo
        )
    }
}
