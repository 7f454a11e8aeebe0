/*
 * Sends a one-off active-user report as a JSON POST once the mediation config has loaded, but
 * skips it while the last stored report time is still inside the configured cooldown.
 * reportActiveUser waits on the config's loaded future and then runs sendActiveUserReport. That
 * method reads the cooldown and URL from the config, the last report time from the "fairbid.dau"
 * preferences, and the advertising and publisher ids. It then hands the request, with an
 * ActiveUserResponseHandler, to the shared executor.
 */
package com.fyber.fairbid

import android.content.Context
import android.content.SharedPreferences
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.mediation.config.MediationConfig
import org.json.JSONObject
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Reports the active user (DAU) to the configured endpoint, unless the last report is still within the
 * configured cooldown period.
 */
internal class ActiveUserReporter(
    context: Context,
    private val mediationConfig: MediationConfig,
    internal val clockHelper: Utils.ClockHelper,
    private val executor: ScheduledThreadPoolExecutor,
    private val idUtils: IdUtils,
    private val userInfo: IUser
) {
    
    /**
     * Private preferences file that keeps the last report time under "report_timestamp"; this
     * class only reads that key.
     */
    internal val preferences: SharedPreferences = context.getSharedPreferences(
        "fairbid.dau",
        Context.MODE_PRIVATE
    )
    
    /** Tries to report that the session has loaded if the SDK has loaded */
    fun reportActiveUser() {
        val loadedFuture = mediationConfig.loadedFuture
        val function: () -> Unit = { sendActiveUserReport(this) }
        // When the config has already loaded, the report runs at once on the caller's thread;
        // otherwise it is passed to FutureUtils.runOnCompletion with the executor, to run after
        // the future completes.
        if (loadedFuture.isDone) {
            function.invoke()
            return
        }
        FutureUtils.runOnCompletion(loadedFuture, executor, function)
    }
    
    companion object {
        private fun sendActiveUserReport(reporter: ActiveUserReporter) {
            val reportActiveCooldownInSec: Number? = reporter.mediationConfig.reportActiveCooldownInSec
            val currentClockTime = reporter.clockHelper.currentTimeMillis
            // Long.MIN_VALUE marks a missing key and is turned into null, so the cooldown check
            // below treats the user as never reported.
            val referenceTimestamp =
                reporter.preferences.getLong(
                    "report_timestamp",
                    Long.MIN_VALUE
                ).let { lastReportTime ->
                    if (lastReportTime == Long.MIN_VALUE) null
                    else lastReportTime
                }
            
            // The result is null when no cooldown is configured or no report was ever stored, and
            // null lets the report go out. Example: a cooldown of 3600 s, a last report at
            // 1,000,000 ms and a current time of 4,500,000 ms give 4,500,000 <= 4,600,000, so the
            // report is skipped.
            val isOnCooldown: Boolean? =
                if (reportActiveCooldownInSec == null || referenceTimestamp == null) null
                else currentClockTime <= (referenceTimestamp + reportActiveCooldownInSec.toInt() * 1000)
            
            if (isOnCooldown != true) {
                val activeUserRequestUrl: String? = reporter.mediationConfig.reportActiveUserUrl

                // A null or empty URL makes the whole report a silent no-op, with nothing logged.
                if (!activeUserRequestUrl.isNullOrEmpty()) {
                    
                    val advertisingIdInfo = reporter.idUtils.getAdvertisingIdInfo(
                        500
                    )
                    val advertisingId = advertisingIdInfo?.advertisingId
                    val publisherUserId = reporter.userInfo.userId
                    
                    val httpClientBuilder = HttpClient.createHttpConnectionBuilder(
                        activeUserRequestUrl
                    )
                    
                    val postParams = JSONObject()
                    // Any exception thrown while filling the body is swallowed, and the request is
                    // still sent with whatever fields were added, possibly as an empty object.
                    runCatching {
                        
                        if (advertisingId != null && advertisingId.isNotEmpty()) postParams.put(
                            "device_id",
                            advertisingId
                        )
                        
                        if (publisherUserId != null && publisherUserId.isNotEmpty()
                            // the user id is skipped when it equals the advertising id
                            && publisherUserId != advertisingId
                        )
                            postParams.put(
                                "publisher_supplied_user_id",
                                publisherUserId
                            )
                    }
                    
                    httpClientBuilder
                        .withPostBodyProvider(JsonPostBodyProvider(postParams))
                        .withResponseHandler(ActiveUserResponseHandler(reporter))
                        .build()
                        .trigger(reporter.executor)
                }
            } else {
                // Reads the stored time again only to format it for the log, and shows "Never
                // reported" when the key is missing.
                val lastReportTime = reporter.preferences.getLong(
                    "report_timestamp",
                    Long.MIN_VALUE
                ).let { storedTime ->
                    if (storedTime == Long.MIN_VALUE) null
                    else storedTime
                }?.let {
                    BenchmarkUtils.formatTime(it)
                } ?: "Never reported"
                
                Logger.debug("ActiveUserReporter - Not reporting the DAU now, we're in the cooldown period of ${reporter.mediationConfig.reportActiveCooldownInSec} seconds - last reported time: ${lastReportTime}.")
            }
        }
    }
}
