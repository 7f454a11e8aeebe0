package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import java.util.Locale

class ObjectLogger(val loggerDescriptor: String, objectLogger: Any, val formatLog: (message: String) -> String) {
    /**
     * Identity hash, so two equal objects still get different ids in the log.
     */
    val id: String = Integer.toHexString(System.identityHashCode(objectLogger))

    fun logMessage(message: String) {
        // The message is built inside the lambda, so formatting is left to Logger.debug.
        Logger.debug {
            formatMessage(message)
        }
    }

    /**
     * Logs a message built from a format string, formatted with [Locale.ENGLISH].
     *
     * @param format the format string
     * @param args the format string arguments
     */
    fun logFormatted(format: String?, vararg args: Any) {
        Logger.debug {
            // A null format throws here. Locale.ENGLISH keeps numbers formatted the same on every
            // device locale.
            formatArgs(String.format(Locale.ENGLISH, format!!, *args))
        }
    }

    private fun formatArgs(msg: String) = formatMessage(msg)

    /**
     * Example: "main: Loader (1a2b3c) - " followed by formatLog(msg).
     */
    private fun formatMessage(msg: String) = buildString {
        append(Thread.currentThread().name)
        append(": ")
        append(loggerDescriptor)
        append(" (")
        append(id)
        append(") - ")
        append(formatLog(msg))
    }


}
