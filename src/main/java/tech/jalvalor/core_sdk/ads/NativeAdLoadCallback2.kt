/*
 * Turns bid metadata into a native ad load on one SSP, then records bookkeeping.
 * CrackleAdLoader2.createRequest builds the request from the banner context and a timestamp, and
 * ReportSspLoadLambda and SspPriceReporter2 are passed in as reporting callbacks.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.FreqCapHelper
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

internal class NativeAdLoadCallback2(
    private val ssp: SSP,
    private val context: Context,
    private val adUnitConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val autoLoad: Boolean,
    private val callback: () -> Unit,
    private val width: Int,
    private val height: Int,
    private val index: Int,
    private val isNative: Boolean,
    private val mediaType: String,
    private val timeout: Int
) : (AdMetadata) -> Unit {
    override fun invoke(metadata: AdMetadata) {
        // Two prices are used here. metadata.price from the bid goes straight to the SSP, while
        // the captured price goes into the request and the AdCacheManager bundle. The token
        // likewise appears both directly and inside the bundle.
        ssp.loadNativeAd(
            context,
            metadata.token,
            CrackleAdLoader2.createRequest(
                ssp.name, context, adUnitConfig, adUnitId,
                listener, price, autoLoad, callback,
                width, height, index, metadata,
                isNative, mediaType, timeout,
                System.currentTimeMillis()
            ),
            ReportSspLoadLambda(context, adUnitConfig, ssp),
            SspPriceReporter2(adUnitConfig, ssp),
            metadata.price, metadata.payload,
            AdCacheManager.buildRequestBundle(
                context, ssp, metadata.token, price, mediaType, autoLoad
            ),
            adUnitConfig.targetingInfo,
            adUnitConfig.adUnitName,
            adUnitId
        )
        // Both records run unconditionally once loadNativeAd returns, whether or not the load
        // later succeeds.
        FreqCapHelper.recordAdLoad(ssp.name, adUnitConfig)
        AdStatsRecorder.recordSspRequest(
            adUnitConfig.adUnitName,
            ssp.name,
            autoLoad
        )
    }
}
