/*
 * Builds a LevelPlay interstitial for an app-open slot with a clamped bid floor, attaches a
 * LoadAppOpenAdListener that carries the caller's callbacks, and starts the load. A throw during
 * setup is reported to SdkCore and turned into a failure on the listener.
 */
package tech.jalvalor.s2

import android.content.Context
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal fun loadAppOpenAd(
    bidFloor: Double,
    adUnitId: String,
    listener: CrackleAdListener,
    adapter: LevelPlaySsp,
    context: Context,
    index: Int,
    extra: String,
    onReady: () -> Unit,
    onReadyWith: (Any?) -> Unit
) {
    try {
        val config = LevelPlayInterstitialAd.Config.Builder()
            .setBidFloor(if (bidFloor > 0) bidFloor else 0.0)
            .build()
        val ad = LevelPlayInterstitialAd(adUnitId, config)

        ad.setListener(
            LoadAppOpenAdListener(
                context,
                adapter,
                ad,
                index,
                extra,
                onReady,
                onReadyWith,
                listener
            )
        )
        ad.loadAd()
    } catch (throwable: Throwable) {
        SdkCore.reportSspException(
            throwable.stackTraceToString(),
            "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
        )
        listener.onAdFailedToLoad(
            adapter.toAdsError()
        )
    }
}
