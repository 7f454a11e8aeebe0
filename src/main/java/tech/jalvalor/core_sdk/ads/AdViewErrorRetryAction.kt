/*
 * Turns a failed ad view load into another AdRequestLoader.selectAndLoadSsp call. As an (AdsError)
 * -> Unit, it captures every other argument of that call when built, so the error callback only
 * has to supply the error.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context
import android.view.View
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Passes an error on to the ad view loader together with the captured load state.
 */
internal class AdViewErrorRetryAction(
    private val context: Context,
    private val adViewList: List<AdFormat2>,
    private val adConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val isBidding: Boolean,
    private val isLoading: AtomicBoolean,
    private val onRetry: () -> Unit,
    private val onSuccess: () -> Unit,
    private val adWidth: Int,
    private val adHeight: Int,
    private val adResult: AdMetadata,
    private val requestType: Int,
) : (AdsError) -> Unit {
    override fun invoke(fallbackError: AdsError) {
        // The incoming error and the literal true are the only values not taken from the
        // constructor. The same isLoading instance is handed on, so any change the loader makes to
        // it is seen by whoever built this action.
        AdRequestLoader.selectAndLoadSsp(
            context,
            adViewList,
            adConfig,
            adUnitId,
            listener,
            price,
            isBidding,
            isLoading,
            onRetry,
            onSuccess,
            adWidth,
            adHeight,
            adResult,
            true,
            fallbackError,
            requestType)
    }
}
