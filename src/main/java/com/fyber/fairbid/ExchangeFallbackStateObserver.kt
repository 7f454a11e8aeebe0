package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger

import kotlin.NoWhenBranchMatchedException
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 *  This class observes changes to the fallback's state and executes the logic based on these changes
 */

class ExchangeFallbackStateObserver(val fallback: ExchangeFallback2) :
    ObservableProperty<ExchangeFallbackState>(ExchangeFallbackState.INITIALIZED) {

    /**
     * Runs only for transitions that beforeChange accepted.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldValue: ExchangeFallbackState,
        newValue: ExchangeFallbackState
    ) {
        logFallbackStateChanged(oldValue, newValue)

        // Iterates over a copy, so listeners added or removed during the loop do not affect this
        // pass. Every listener must be an ExchangeFallbackStateListener or the cast throws.
        fallback.listeners.toList().forEach { listener ->
            val stateListener = listener as ExchangeFallbackStateListener
            // For the states at these ordinals the listener's pending callback is removed and notified
            when (newValue.ordinal) {
                // These branches depend on the declaration order of ExchangeFallbackState;
                // reordering its constants changes which states cancel callbacks.
                0, 1, 2, 5 -> {
                    // Removing the entry before cancelling means a callback can be cancelled at
                    // most once per ad object.
                    stateListener.owner.pendingCallbacks.remove(stateListener.adObject)?.cancel(stateListener)
                }
                3, 4, 6, 7, 8 -> Unit
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    override fun beforeChange(
        property: KProperty<*>,
        oldValue: ExchangeFallbackState,
        newValue: ExchangeFallbackState
    ): Boolean {
        // A value outside the current state's possibleNextStates is rejected: the property keeps
        // its old value and afterChange is not called.
        return oldValue.possibleNextStates.contains(newValue)
    }

    private fun logFallbackStateChanged(
        from: ExchangeFallbackState,
        to: ExchangeFallbackState
    ) {
        Logger.debug("ExchangeFallback - state from [$from] to [$to]")
    }
}
