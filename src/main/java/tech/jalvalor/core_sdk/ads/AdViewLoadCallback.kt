/*
 * Bridges bid metadata into the banner SSP selection step, carrying the whole banner load context
 * so the loader can resume with it once the metadata arrives.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SspBid
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * loaded is an AtomicBoolean passed by reference, so changes the loader makes to it are visible to
 * whoever built this callback and to anything else holding the same instance.
 */
internal class AdViewLoadCallback(
    private val context: Context,
    private val list: List<AdFormat2>,
    private val adUnitConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val useCache: Boolean,
    private val loaded: AtomicBoolean,
    private val onLoaded: () -> Unit,
    private val onFailed: () -> Unit,
    private val width: Int,
    private val height: Int,
    private val error: AdsError,
    private val retryCount: Int
) : (AdMetadata) -> Unit {
    override fun invoke(metadata: AdMetadata) {
        // Only metadata varies per call; error, retryCount and the literal true are fixed at
        // construction.
        CrackleAdView.loader.selectAndLoadSsp(
            context, list, adUnitConfig, adUnitId, listener,
            price, useCache, loaded, onLoaded, onFailed,
            width, height, metadata, true,
            error, retryCount
        )
    }
}
