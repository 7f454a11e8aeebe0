/*
 * Finds ANRs that the system recorded for this app's process and reports, as crash events, those
 * whose stack trace mentions com.fyber. reportAnrs checks the Android level and hands the work to
 * the executor. processExitInfos then queries ActivityManager, drops ANRs whose timestamps are
 * already stored in anrStore's preferences, reports the remaining ones and writes the current
 * timestamps back so later runs skip them. formatExitInfo and logExitInfo only build a debug tree
 * for each reported exit. The stored timestamp string is the only state shared between runs.
 */
package com.fyber.fairbid

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Build
import androidx.annotation.RequiresApi
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.adapter.AdapterPool
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * packageName and processId select which exit records are read. crashEventReporter receives the
 * reports, and executorService runs the scan.
 */
class AnrReporter(
        private val anrStore: AnrPreferences,
        private val activityManager: ActivityManager?,
        private val processId: Int,
        private val packageName: String,
        private val crashEventReporter: CrashEventReporter,
        private val executorService: ScheduledThreadPoolExecutor
) {

    fun reportAnrs(adapterPool: AdapterPool) {
        // Historical process exit reasons exist only from Android 11 (API 30), so older devices
        // log a message and skip the check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Logger.debug("AnrReporter - ANR check can't be performed, unsupported Android version.")
            return
        }
        // The query, the trace stream reads and the preference I/O run on executorService rather
        // than on the caller's thread. adapterPool is passed through unchanged to each crash
        // report.
        executorService.execute {
            processExitInfos(this, adapterPool)
        }
    }

    private companion object {
        private const val FORMATTED_OUTPUT_TITLE = "ANR Information"
        /**
         * Preference key for the comma-joined timestamps of the ANR records seen on the last run
         * that found new ones.
         */
        private const val ANRTIMESTAMPS = "anr_timestamps"

        @RequiresApi(Build.VERSION_CODES.R)
        private fun processExitInfos(
                anrReporter: AnrReporter,
                adapterPool: AdapterPool
        ) {
            // A null activityManager yields null and a SecurityException yields an empty list, and
            // orEmpty turns both into an empty list. The final argument 0 asks for every available
            // record, and only ANR exits are kept.
            val exitReasons = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    anrReporter.activityManager?.getHistoricalProcessExitReasons(
                        anrReporter.packageName,
                        anrReporter.processId,
                        0
                    )?.filter { it.reason == ApplicationExitInfo.REASON_ANR }
                } else {
                    Logger.debug("AnrReporter - Version too low")
                    emptyList<ApplicationExitInfo>()
                }
            } catch (exception: SecurityException) {
                Logger.error("AnrReporter - Error getting historical process exit reasons: ${exception.message}")
                emptyList<ApplicationExitInfo>()
            }.orEmpty()
            if (exitReasons.isNotEmpty()) {
                Logger.debug("AnrReporter - ANR detected - List with ${exitReasons.size} element(s) for process: ${anrReporter.processId}")
                // A missing key returns "", which splits into one blank item that toLongOrNull
                // drops, so the list ends up empty instead of failing.
                val anrTimestamps = anrReporter.anrStore.preferences.getString(ANRTIMESTAMPS, "")
                    ?.split(",")
                    ?.mapNotNull { it.toLongOrNull() } ?: emptyList()

                Logger.debug("AnrReporter - ANR object retrieved from preferences: $anrTimestamps")

                // Example: if "100,200" is stored and the current ANRs are at 200 and 300, only
                // the one at 300 is handled.
                val newExitReasons = exitReasons.filter { exitInfo ->
                    exitInfo.timestamp !in anrTimestamps
                }

                if (newExitReasons.isNotEmpty()) {
                    newExitReasons.forEach { exitInfo ->
                        val traceInput = exitInfo.traceInputStream?.let {
                            StreamUtils.readToString(it)
                        }

                        // Only traces that mention com.fyber, in any letter case, are reported,
                        // and a null trace stream counts as no match. Other new ANRs are not
                        // reported, but their timestamps are still saved below, so they are never
                        // checked again.
                        if (traceInput?.contains("com.fyber", ignoreCase = true) == true) {
                            // The full trace text becomes the message of the cause.
                            val anrException = Throwable("ANR Detected",
                                RuntimeException(traceInput))
                            anrReporter.crashEventReporter.report(
                                exception = anrException,
                                adapterPool = adapterPool
                            )
                            logExitInfo(exitInfo)
                        }
                    }
                    // Saves the timestamps of all current ANR records, old and new, and replaces
                    // the stored string. In the example above it becomes "200,300". apply writes
                    // asynchronously, and when nothing is new nothing is written.
                    val timestamp = exitReasons.map { it.timestamp }.joinToString(",")
                    anrReporter.anrStore.preferences.edit().putString(
                        ANRTIMESTAMPS,
                        timestamp
                    ).apply()
                    Logger.debug("AnrStore - ANR timestamp is saved [$timestamp]")
                } else {
                    Logger.debug("AnrReporter - No ANR to be reported")
                }
            } else {
                Logger.debug("AnrReporter - ANR not detected.")
            }
        }

        @RequiresApi(Build.VERSION_CODES.R)
        private fun logExitInfo(exitInfo: ApplicationExitInfo) {
            // The formatting is passed as a lambda, not as a string built beforehand.
            Logger.debug {
                formatExitInfo(exitInfo = exitInfo)
            }
        }

        /**
         * Builds a tree titled ANR Information with one leaf per exit field and renders it. A null
         * description or process state summary prints N/A, and the summary bytes are joined as
         * numbers.
         */
        @RequiresApi(Build.VERSION_CODES.R)
        private fun formatExitInfo(exitInfo: ApplicationExitInfo): String {
            val pidNode = TreeNode("PID: ${exitInfo.pid}", listOf())
            val realUidNode = TreeNode("Real UID: ${exitInfo.realUid}", listOf())
            val packageUidNode = TreeNode("Package UID: ${exitInfo.packageUid}", listOf())
            val definingUidNode = TreeNode("Defining UID: ${exitInfo.definingUid}", listOf())
            val processNameNode = TreeNode("Process Name: ${exitInfo.processName}", listOf())
            val reasonNode = TreeNode("Reason: ${exitInfo.reason}", listOf())
            val statusNode = TreeNode("Status: ${exitInfo.status}", listOf())
            val importanceNode = TreeNode("Importance: ${exitInfo.importance}", listOf())
            val pssNode = TreeNode("PSS: ${exitInfo.pss}", listOf())
            val rssNode = TreeNode("RSS: ${exitInfo.rss}", listOf())
            val timestampNode = TreeNode("Timestamp: ${exitInfo.timestamp}", listOf())
            val descriptionNode =
                TreeNode("Description: ${exitInfo.description ?: "N/A"}", listOf())
            val userHandleNode = TreeNode("User Handle: ${exitInfo.userHandle}", listOf())
            val processStateSummaryNode = TreeNode(
                "Process State Summary: ${
                    exitInfo.processStateSummary?.joinToString(
                        ","
                    ) ?: "N/A"
                }", listOf()
            )
            val traceInputNode = TreeNode(
                "TraceInput :${
                    exitInfo.traceInputStream?.let {
                        StreamUtils.readToString(it)
                    }
                }", listOf()
            )

            val exitInfoNodes = listOf(
                pidNode,
                realUidNode,
                packageUidNode,
                definingUidNode,
                processNameNode,
                reasonNode,
                statusNode,
                importanceNode,
                pssNode,
                rssNode,
                timestampNode,
                descriptionNode,
                userHandleNode,
                processStateSummaryNode,
                traceInputNode
            )
            val rootNode = TreeNode(FORMATTED_OUTPUT_TITLE, exitInfoNodes)

            return rootNode.render()
        }


    }

}
