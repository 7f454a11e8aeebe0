package tech.jalvalor.s2

import android.content.Context
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Sets a native-ad floor on zzs2, then builds a MelveLix native ad for the placement.
 */
internal fun loadNativeAd(
    adUnitId: String,
    zzs2: ZZS2,
    floor: Double,
    placementName: String,
    listener: CrackleAdViewAdListener,
    retryInit: () -> Unit,
    context: Context,
    adFormat: AdFormat,
    attempt: Int,
    cacheKey: String,
    onCached: (Any?) -> Unit
) {
    try {
        var mAdUnitId = adUnitId
        zzs2.applyFloorPrice(floor, IronSource.AD_UNIT.NATIVE_AD)

        LevelPlayNativeAd.Builder()
            .withListener(
                nativeAdListener(
                    listener,
                    mAdUnitId,
                    retryInit,
                    zzs2,
                    context,
                    adFormat,
                    attempt,
                    cacheKey,
                    onCached
                )
            )
            .withPlacementName(placementName)
            .build()
    } catch (e: Throwable) {
        // Any throw during setup is reported with its stack trace, then passed to listener as
        // zzs2's generic error so the caller still hears of the failure.
        ReportHelper.report(
            StringBuilder("ssp=s2&core=1.1.6&sv="),
            "&av=1.1.6.0",
            AdController,
            e.stackTraceToString()
        )
        listener.onAdFailedToLoad(zzs2.createError())
    }
}
