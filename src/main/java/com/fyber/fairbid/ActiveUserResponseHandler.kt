/*
 * Handles the HTTP response to a daily active user report. Only a successful response stores the
 * current clock time in the reporter's preferences under report_timestamp; an error just logs and
 * leaves any stored time unchanged.
 */
package com.fyber.fairbid

import com.fyber.fairbid.http.responses.ResponseHandler
import com.fyber.fairbid.internal.Logger
import java.io.InputStream

internal class ActiveUserResponseHandler(private val reporter: ActiveUserReporter) : ResponseHandler {

    override fun onError(code: Int, headers: MutableMap<String, MutableList<String>>, data: Any?, errorMessage: String?) {
        Logger.debug("ActiveUserReporter - DAU response was unsuccessful, we're not keeping the time.")
    }

    override fun onSuccess(code: Int, headers: MutableMap<String, MutableList<String>>, data: Any?) {
        val time = reporter.clockHelper.currentTimeMillis
        Logger.debug(
            "ActiveUserReporter - DAU response was successful, storing the current timestamp "
                    + "[" + BenchmarkUtils.formatTime(time) + "]"
        )
        reporter.preferences.edit().putLong("report_timestamp", time).apply()
    }

    override fun process(code: Int, response: String?, inputStream: InputStream): Any? {
        // The raw response string is passed through unchanged as the processed data; the input
        // stream is not read.
        return response
    }
}
