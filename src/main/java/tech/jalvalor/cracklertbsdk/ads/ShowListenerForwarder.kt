/*
 * Forwards each full-screen show callback to the launcher's listener, read anew on every call, so
 * a listener set after show still hears events and a null one drops them.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.listeners.AdListener2

internal class ShowListenerForwarder(
    private val launcher: FullScreenAdLauncher,
) : AdListener2 {

    override fun onAdLoaded() {
        launcher.listener?.onAdLoaded()
    }

    override fun onAdClicked() {
        launcher.listener?.onAdClicked()
    }

    override fun onAdDisplayed() {
        launcher.listener?.onAdDisplayed()
    }

    override fun onAdViewabilityGenerated() {
        launcher.listener?.onAdViewabilityGenerated()
    }

    override fun onAdFailedToLoad(errCode: Int, errMsg: String) {
        launcher.listener?.onAdFailedToLoad(errCode, errMsg)
    }
}
