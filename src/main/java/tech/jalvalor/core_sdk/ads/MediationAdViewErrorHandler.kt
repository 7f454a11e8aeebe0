/*
 * Error callback for the mediation ad view that passes the received AdsError, together with all
 * captured state, to CrackleMediationAdView.viewHelper.fillAds.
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
 * Error callback that hands the failure to viewHelper.fillAds with isBidding true and the ad
 * response captured at construction.
 */
class MediationAdViewErrorHandler(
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
    private val adResponse: AdMetadata,
    private val sequenceNumber: Int
) : (AdsError) -> Unit {
    override fun invoke(error: AdsError) {
        // Several fields change name at this call: isBidding goes to useCache, isLoading to
        // isFirstAdRequest, onSuccess to onAdLoadCompleted, onFailure to refreshAd,
        // refreshInterval to retryCount and floorPrice to index. A change on either side must keep
        // these pairs aligned. The isLoading AtomicBoolean is passed as the same object reference,
        // so fillAds reads and can change the flag shared with whoever built this handler.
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
            inAppBid = adResponse,
            isBidding = true,
            adsError = error,
            iteration = sequenceNumber
        )
    }
}
