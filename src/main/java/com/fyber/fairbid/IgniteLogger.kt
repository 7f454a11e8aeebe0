/*
 * Adapts the Ignite authenticator logger interface to an optional sink. Each level formats its
 * message and forwards it to the sink's debug log with a level tag. It reports a mapped error when
 * the text matches a known message and notifies the listener on one specific message. With a null
 * sink, nothing is logged.
 */
package com.fyber.fairbid

import com.digitalturbine.ignite.authenticator.logger.ILogger

class IgniteLogger(
    private val sink: OdtRetrieverLogger?,
) : ILogger {
    fun logMessage(tag: String, message: String?, vararg values: Any?) {
        // The message must not be null, and the values fill its format specifiers; for example,
        // "%s ok" with "x" gives "x ok".
        val formattedMessage = String.format(message!!, *values)

        // Error lookup uses the fully formatted text, so only exact matches are reported.
        val errorFromMap = IgniteLogErrors.errorsByLogMessage[formattedMessage]

        "$tag $formattedMessage".also { sink?.logDebug(it) }
        if (errorFromMap != null){
            sink?.reportError(errorFromMap)
        }

        if (formattedMessage == "IgniteManager : setting one dt entity"){
            if (sink != null) {
                sink.listener.onDtEntitySet()
            }
        }
    }

    override fun d(message: String, vararg values: Any?) {
        logMessage("(d)", message, *values)
    }

    override fun e(message: String, vararg values: Any?) {
        logMessage("(e)", message, *values)
    }

    override fun i(message: String, vararg values: Any?) {
        logMessage("(i)", message, *values)
    }

    fun v(message: String, vararg values: Any?) {
        logMessage("(v)", message, *values)
    }

    override fun w(message: String, vararg values: Any?) {
        logMessage("(w)", message, *values)
    }
}
