/*
 * Handler callback that, for any message it receives, shows the mediation popup on the current
 * foreground activity if there is one. It then unregisters itself from the event bus.
 */
package com.fyber.fairbid

import android.os.Handler
import android.os.Message
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

internal class ForegroundShowHandler(
    private val contextReference: ContextReference,
    private val activityLauncher: TestSuiteLauncher,
    private val mediationConfig: MediationConfig
) : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        contextReference.getForegroundActivity()?.let {
            activityLauncher.showMediationPopup(
                it,
                mediationConfig
            )
        }
        EventBus.unregisterReceiver(1, this)
        // Returning false tells Android's Handler the message was not consumed, so the Handler's
        // own handleMessage still runs.
        return false
    }
}
