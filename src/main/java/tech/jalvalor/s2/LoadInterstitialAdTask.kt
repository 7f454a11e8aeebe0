/*
 * Creates and loads a standard LevelPlay interstitial. Its LoadInterstitialAdListener caches the
 * loaded ad with the core and reports the bid floor. LevelPlay gets the floor clamped at zero,
 * while the listener gets the raw value: -1.0 sends 0.0 to LevelPlay and -1.0 to onAdLoaded. Setup
 * throws are reported to SdkCore and become a load failure.
 */
package tech.jalvalor.s2

import android.content.Context
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal fun loadInterstitialAd(
    bidFloor: Double,
    adUnitId: String,
    listener: CrackleAdListener,
    adapter: LevelPlaySsp,
    context: Context,
    index: Int,
    extra: String,
    onReady: () -> Unit,
    onReadyWith: (Double) -> Unit
) {
    try {
        val config = LevelPlayInterstitialAd.Config.Builder()
            .setBidFloor(if (bidFloor > 0) bidFloor else 0.0)
            .build()
        val ad = LevelPlayInterstitialAd(adUnitId, config)

        // The listener is set before loadAd, so the load callbacks have a receiver.
        ad.setListener(
            LoadInterstitialAdListener(
                bidFloor,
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
