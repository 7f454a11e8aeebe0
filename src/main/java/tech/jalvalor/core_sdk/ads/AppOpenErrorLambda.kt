/*
 * Acts as an AdsError callback that forwards its sixteen captured values, in the same order, into
 * AdWaterfallLoader.loadIfReady.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context

/**
 * Every count and bid value is fixed at construction, so repeated invocations send identical
 * arguments.
 */
internal class AppOpenErrorLambda (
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
    private val bidPrice: Double,
    private val bidInfo: tech.jalvalor.core_sdk.core.AdMetadata,
    private val hasBid: Boolean,
    private val mediationId: String,
    private val adType: Int,
    private val loadOptions: tech.jalvalor.core_sdk.core.BidInfo?
) : (tech.jalvalor.core_sdk.AdsError) -> Unit {
    /**
     * The error argument is never read, so every reported error leads to the same loadIfReady call
     * with the state captured at construction.
     */
    override fun invoke(it: tech.jalvalor.core_sdk.AdsError){
        tech.jalvalor.core_sdk.ads.AdWaterfallLoader.loadIfReady(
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
            bidPrice,
            bidInfo,
            hasBid,
            mediationId,
            adType,
            loadOptions
        )
    }

}
