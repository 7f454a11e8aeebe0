/*
 * Counterpart of MediationAdViewErrorHandler with the roles swapped: it holds a fixed AdsError and
 * receives the AdMetadata at call time. It then hands both, with the other captured state, to
 * CrackleMediationAdView.viewHelper.fillAds.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Constructor parameters match MediationAdViewErrorHandler except that failure replaces
 * adResponse, and the same renamed mapping applies, such as refreshInterval to retryCount and
 * floorPrice to index. The two classes therefore need matching changes whenever fillAds changes.
 */
class MediationAdViewFailureHandler(
    private val context: Context,
    private val adList: List<AdFormat2>,
    private val adConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val isBidding: Boolean,
    private val isLoading: AtomicBoolean,
    private val onSuccess: (() -> Unit),
    private val onFailure: (() -> Unit),
    private val refreshInterval: Int,
    private val floorPrice: Int,
    private val failure: AdsError,
    private val sequenceNumber: Int
) : (AdMetadata) -> Unit {
    /**
     * The incoming metadata becomes inAppBid, while useCache still follows the captured isBidding
     * rather than the hard-coded isBidding argument.
     */
    override fun invoke(metadata: AdMetadata) {
        // isBidding is always true here, matching MediationAdViewErrorHandler.
        CrackleMediationAdView.viewHelper.fillAds(
            context = context,
            adFormat = adList,
            adUnitInfo = adConfig,
            adRequestId = adUnitId,
            listener = listener,
            price = price,
            useCache = isBidding,
            isFirstAdRequest = isLoading,
            onAdLoadCompleted = onSuccess,
            refreshAd = onFailure,
            retryCount = refreshInterval,
            index = floorPrice,
            inAppBid = metadata,
            isBidding = true,
            adsError = failure,
            iteration = sequenceNumber
        )
    }
}
