/*
 * Runnable that reports the state to each listener of a DtidProvider, then stores it as the
 * provider's current result: its error if present, UNKNOWN if the state is null, otherwise its id.
 */
package com.fyber.fairbid

internal class StateDispatcher(
    val owner: DtidProvider,
    val state: MockResponse?
) : Runnable {
    override fun run() {
        for (listener in owner.listeners.get()) {
            if (state == null) {
                listener.onOdtIdError(OdtError.UNKNOWN)
            } else {
                state.odtError?.let { listener.onOdtIdError(it) } ?: listener.onOdtIdReceived(state.oDtId)
            }
        }

        owner.currentResult = state
    }
}
