/*
 * Holds the internal state, which starts at NOT_STARTED. Any assignment whose target is not in the
 * current state's allowedTransitions is silently rejected, and the old value is kept.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class InternalStateProperty :
    ObservableProperty<InternalState>(InternalState.NOT_STARTED) {
    override fun beforeChange(
        property: KProperty<*>,
        oldValue: InternalState,
        newValue: InternalState
    ): Boolean {
        val allowed = newValue in oldValue.allowedTransitions
        if (allowed) {
            Logger.debug("FairBid internal state transitioning from [$oldValue] to [$newValue]")
        }
        return allowed
    }
}
