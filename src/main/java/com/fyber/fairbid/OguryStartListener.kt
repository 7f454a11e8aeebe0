/*
 * Reports the Ogury SDK start outcome through the adapter's adapterStarted future: success sets it
 * to true, and failure logs the error and sets it as the future's exception.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.mediation.adapter.ogury.OguryAdapter
import com.ogury.core.OguryError
import com.ogury.sdk.OguryOnStartListener

internal class OguryStartListener(private val adapter: OguryAdapter) : OguryOnStartListener {

    override fun onStarted() {
        adapter.adapterStarted.set(true)
    }

    override fun onFailed(error: OguryError) {
        Logger.warn("OguryAdapter - Failed to start Ogury SDK with an exception: $error")

        error.printStackTrace()

        adapter.adapterStarted.setException(error)
    }
}
