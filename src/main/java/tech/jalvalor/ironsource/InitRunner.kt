/*
 * Starts the IronSource SDK once per app key. It registers lifecycle tracking, a rewarded-video
 * listener, consent and an impression listener, then calls init with the banner, interstitial and
 * rewarded-video units. Any exception during setup is reported to SdkCore instead of being thrown.
 */
package tech.jalvalor.ironsource

import tech.jalvalor.s2.IronSourceSsp
import com.unity3d.mediation.LevelPlay
import android.app.Application
import android.content.Context
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.impressionData.ImpressionData
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.core.SettingsSnapshot

internal class InitRunner(
    private val appKey: String,
    private val context: Context,
    private val sessionData: SettingsSnapshot,
    private val callback: () -> Unit
) {
    companion object {
        // Runs the callback stored for the impression's placement once, then drops it.
        private fun onImpression(impressionData: ImpressionData?) {
            impressionData?.placement?.let { placement ->
                IronSourceSsp.banners[placement]?.invoke()
                IronSourceSsp.banners.remove(placement)
            }
        }
    }

    /**
     * run returns the runCatching Result, so callers receive the failure as a value after it has
     * been reported.
     */
    fun run() = runCatching {
        // An empty app key skips all setup, so init is never called and the callback never runs.
        appKey.takeIf { it.isNotEmpty() }?.let {
            (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(
                LifecycleManager()
            )

            IronSource.setLevelPlayRewardedVideoManualListener(RewardedVideoListener())

            // Consent is passed only when the settings snapshot carries a value.
            sessionData.consent?.let {
                IronSource.setConsent(it)
            }
            // Registered before init, so impressions tied to cached placements reach the stored
            // callbacks.
            IronSource.addImpressionDataListener(::onImpression)

            // The callback fires from the SDK's init-complete listener, not when init returns.
            IronSource.init(
                context,
                it,
                { callback.invoke() },
                IronSource.AD_UNIT.BANNER,
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.REWARDED_VIDEO
            )
        }
    }.onFailure { ex ->
        SdkCore.reportSspException(ex.stackTraceToString(), "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
    }
}
