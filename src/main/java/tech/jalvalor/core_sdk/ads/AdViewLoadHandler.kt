/*
 * Completes a banner load once an SSP returns its metadata. The handler holds the request state
 * and forwards it, together with that metadata, to AdRequestLoader.loadBannerFromSsp.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

internal class AdViewLoadHandler(
    private val ssp: SSP,
    private val context: Context,
    private val loading: AtomicBoolean,
    private val adUnit: AdUnitInfo,
    private val networks: List<AdFormat2>,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val bidPrice: Double,
    private val rewarded: Boolean,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
    private val priority: Int,
    private val width: Int,
    private val height: Int,
    private val forceLoad: Boolean,
    private val extra: String,
    private val retryCount: Int,
    private val options: BidInfo?
) : (AdMetadata) -> Unit {
    /**
     * The token and price are read out of the metadata and passed as their own arguments, ahead of
     * the metadata object itself. The last argument is always true from this handler. The
     * AtomicBoolean loading flag is the same instance the creator holds.
     */
    override fun invoke(metadata: AdMetadata) {
        AdRequestLoader.loadBannerFromSsp(
            ssp, context, loading, adUnit, networks, adUnitId, listener, bidPrice, rewarded, onSuccess, onFailure,
            priority, width, height, forceLoad, extra, retryCount, options, metadata.token, metadata.price, metadata, true
        )
    }
}
