/*
 * Forwards display-stage events from an interstitial-style ad to a CrackleAdListener. Each event
 * runs on a coroutine launched in the process lifecycle scope on the Default dispatcher. Load
 * callbacks are ignored. Impressions go to the onImpression callback, and display failures reach
 * the listener as the adapter's internal error and are also logged to SdkCore.
 */
package tech.jalvalor.s10

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener

class AppOpenAdListener(
    private val adListener: CrackleAdListener,
    private val adapter: CrackleRtbSsp,
    private val onImpression: () -> Unit,
) : CrackleRtbInterstitialAdListener {
    /**
     * Load results are not handled by this listener; only events after the ad is shown are
     * forwarded.
     */
    override fun onAdLoadFailed(error: AdError) {
    }

    override fun onAdLoadSucceeded(adData: AdDataFullScreen) {
    }

    override fun onAdClicked() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            adListener.onAdClicked()
        }
    }

    override fun onAdDismissed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            adListener.onAdDismissed()
        }
    }

    override fun onAdDisplayed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            adListener.onAdDisplayed()
        }
    }

    override fun onAdFailedToDisplay(errMsg: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            // The listener never sees the SDK's message; it gets the adapter's generic internal
            // error, and errMsg only goes into the SdkCore report.
            adListener.onAdFailedToShow(adapter.internalError())
            SdkCore.reportSspException("onAdFailedToDisplayAppOpen=" + errMsg, "ssp=s10&sv=2.2.11&av=1.1.6.1")
        }
    }

    /**
     * Impressions bypass adListener and go only to the onImpression callback.
     */
    override fun onAdImpression() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            onImpression()
        }
    }
}
