/*
 * Turns a load error into a fallback interstitial load. Invoking it calls
 * CrackleInterstitialAd.fallbackLoad with every value captured at construction, including the
 * floor price, bidding flag, session id and tracking info. The AdsError itself is not passed on,
 * so each invocation repeats the same request whatever error arrived.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * All values are stored unchanged; trackingInfo may be null and is handed through as it is.
 */
class InterstitialRetryOnError(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val bidPrice: Double,
    private val allowFallback: Boolean,
    private val retryCallback: () -> Unit,
    private val priority: Int,
    private val retryCount: Int,
    private val timeoutMs: Int,
    private val floorPrice: Double,
    private val config: AdMetadata,
    private val isBidding: Boolean,
    private val sessionId: String,
    private val sequence: Int,
    private val trackingInfo: BidInfo?
) : (AdsError) -> Unit {

    override fun invoke(error: AdsError) {
        CrackleInterstitialAd.fallbackLoad(
            context,
            adUnit,
            adUnitId,
            listener,
            bidPrice,
            allowFallback,
            retryCallback,
            priority,
            retryCount,
            timeoutMs,
            floorPrice,
            config,
            isBidding,
            sessionId,
            sequence,
            trackingInfo
        )
    }
}
