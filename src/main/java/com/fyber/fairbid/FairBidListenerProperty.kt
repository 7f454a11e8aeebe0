package com.fyber.fairbid

import com.fyber.fairbid.ads.FairBidListener
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * ObservableProperty that passes each newly set FairBidListener on to the listener handler.
 */
internal class FairBidListenerProperty(
    private val listenerHandler: FairBidListenerHandler
) : ObservableProperty<FairBidListener?>(null) {

    override fun afterChange(
        property: KProperty<*>,
        oldValue: FairBidListener?,
        newValue: FairBidListener?
    ) {
        // Runs on every assignment, including null and the same listener again, so the handler
        // always holds the latest value.
        listenerHandler.setListener(newValue)
    }
}
