/*
 * Turns an ad view load failure into another load attempt: each invocation hands every captured
 * request value, unchanged, back to CrackleMediationAdView.viewHelper.loadIfReady.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class AdViewErrorHandler(
    private val context: Context,
    private val networks: List<AdFormat2>,
    private val adUnit: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val bidPrice: Double,
    private val rewarded: Boolean,
    private val loading: AtomicBoolean,
    private val onSuccess: () -> Unit,
    private val onLoaded: () -> Unit,
    private val priority: Int,
    private val width: Int,
    private val height: Int,
    private val floorPrice: Double,
    private val requestConfig: AdMetadata,
    private val forceLoad: Boolean,
    private val extra: String,
    private val retryCount: Int,
    private val options: BidInfo?
) : (AdsError) -> Unit {
    /**
     * The error argument is never read, so whatever failed, the same networks, sizes, prices,
     * loading flag, retry count and options go back into loadIfReady. Any change for the next
     * attempt, such as moving the retry count on, cannot come from this handler.
     */
    override fun invoke(error: AdsError) {
        CrackleMediationAdView.viewHelper.loadIfReady(
            context, networks, adUnit, adUnitId, listener, bidPrice, rewarded, loading, onSuccess, onLoaded,
            priority, width, height, floorPrice, requestConfig, forceLoad, extra, retryCount, options
        )
    }
}
