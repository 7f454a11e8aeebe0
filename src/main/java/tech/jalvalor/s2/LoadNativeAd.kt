package tech.jalvalor.s2

import com.unity3d.mediation.LevelPlay
import tech.jalvalor.core_sdk.core.SdkCore
import android.content.Context
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Sets a native-ad floor on adapter, then builds a LevelPlay native ad for the placement.
 */
internal fun loadNativeAd(
    adUnitId: String,
    adapter: LevelPlaySsp,
    floor: Double,
    placementName: String,
    listener: CrackleAdViewAdListener,
    retryInit: () -> Unit,
    context: Context,
    adFormat: AdFormat2,
    attempt: Int,
    cacheKey: String,
    onCached: (Any?) -> Unit
) {
    try {
        var mAdUnitId = adUnitId
        adapter.setFloorPrice(floor, IronSource.AD_UNIT.NATIVE_AD)

        LevelPlayNativeAd.Builder()
            .withListener(
                nativeAdListener(
                    listener,
                    mAdUnitId,
                    retryInit,
                    adapter,
                    context,
                    adFormat,
                    attempt,
                    cacheKey,
                    onCached
                )
            )
            .withPlacementName(placementName)
            .build()
            .loadAd()
    } catch (e: Throwable) {
        // Any throw during setup is reported with its stack trace, then passed to listener as
        // adapter's generic error so the caller still hears of the failure.
        SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
        listener.onAdFailedToLoad(adapter.toAdsError())
    }
}
