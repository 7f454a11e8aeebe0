/*
 * Logs RealOdtRetriever messages only when debug logging is on, while error reports reach the
 * listener whatever that flag says.
 */
package com.fyber.fairbid

import android.util.Log

internal class OdtRetrieverLogger(private val listener: RealOdtRetriever) {

    fun logDebug(msg: String) {
        if (DebugFlags.isDebugLoggingEnabled) {
            Log.d("RealOdtRetriever", msg)
        }
    }

    fun reportError(odtError: OdtError) {
        val logMsg = "$odtError: ${odtError.description}"
        if (DebugFlags.isDebugLoggingEnabled) {
            Log.d("RealOdtRetriever", logMsg)
        }
        listener.notifyError(odtError)
    }

}
