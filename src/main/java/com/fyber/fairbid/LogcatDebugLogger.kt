/*
 * Writes log messages to Logcat under the tag "DT", and info messages go out at warning level.
 */
package com.fyber.fairbid

import android.util.Log

object LogcatDebugLogger : LogSink {
    override fun error(message: String) {
        Log.e("DT", message)
    }

    override fun info(message: String) {
        Log.w("DT", message)
    }

    override fun debug(message: String) {
        Log.d("DT", message)
    }
}
