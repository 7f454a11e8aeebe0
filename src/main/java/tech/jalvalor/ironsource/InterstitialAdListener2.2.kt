package tech.jalvalor.ironsource

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.unity3d.mediation.LevelPlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Listener for the show phase. Load callbacks do nothing, and every handled event is delivered on
 * the main thread.
 */
class InterstitialAdListener2(
    private val listener: CrackleAdListener,
    private val adapter: ZZS9
) : LevelPlayInterstitialListener {

    override fun onAdClicked(info: AdInfo?) {

        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            listener.onAdClicked()
        }

    }

    override fun onAdClosed(info: AdInfo?) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // A show ends in either a close or a show failure. Both clear the interstitial busy
            // flag before notifying.
            ZZS9.interstitialBusy.set(false)
            listener.onAdDismissed()
        }
    }

    override fun onAdOpened(info: AdInfo?) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            listener.onAdDisplayed()
        }
    }

    override fun onAdShowFailed(
        error: IronSourceError?,
        info: AdInfo?
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            ZZS9.interstitialBusy.set(false)
            listener.onAdFailedToShow(adapter.adsErrorOf(error))
            // A null error is reported with the text "null" as its message.
            SdkCore.reportSspException(
                "onAdShowFailedInterstitial=${error?.errorMessage}",
                "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
            )
        }
    }

    override fun onAdLoadFailed(error: IronSourceError?) = Unit

    override fun onAdReady(info: AdInfo?) = Unit

    override fun onAdShowSucceeded(info: AdInfo?) = Unit
}
