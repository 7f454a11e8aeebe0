/*
 * Handles the result of Vungle SDK initialization: on success it configures the adapter, and in
 * either case it completes the adapter's adapterStarted future.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.mediation.adapter.vungle.VungleAdapter
import com.vungle.ads.AdConfig
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleError

internal class VungleInitListener(private val adapter: VungleAdapter) : InitializationListener {
    override fun onSuccess() {
        Logger.debug("LiftOffMonetizeAdapter - onSuccess()")
        adapter.setGdprConsent(adapter.gdprConsent)

        // The CPRA opt-out is applied only when a value is stored.
        adapter.cpraConsent?.let {
            adapter.cpraOptOut(it)
        }

        adapter.globalConfig = AdConfig().apply {
            adOrientation = 2
        }

        // This is set last, so anyone waiting on adapterStarted sees consent and globalConfig
        // already applied.
        adapter.adapterStarted.set(true)
    }

    override fun onError(vungleError: VungleError) {
        Logger.error("LiftOffMonetizeAdapter - onError()", vungleError)
        adapter.adapterStarted.setException(vungleError)
    }
}
