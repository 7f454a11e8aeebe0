/*
 * Collects error reports in a shared synchronized set and starts an upload through
 * ErrorLogUploader after each report. logError adds device and memory details to the request body
 * and builds an ErrorLogModel. It then launches the upload on the process lifecycle scope.
 * initialize sets up a NetworkMonitor linked to a ProcessLifecycleLauncher.
 */
package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.network.ServerUrl

import android.content.Context
import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ErrorReporter {
    /**
     * Shared between callers and the uploader; code that iterates or checks it must hold its lock,
     * as logError does. Being a Set, adding an equal model a second time leaves one copy.
     */
    @JvmField
    val errorLogSet: MutableSet<ErrorLogModel> = Collections.synchronizedSet(mutableSetOf())

    @JvmStatic
    fun initialize(context: Context) {
        // The created NetworkMonitor is not stored here.
        NetworkMonitor(context, ProcessLifecycleLauncher(context, 1))
    }

    @JvmStatic
    fun logError(
        errorMessage: String,
        type: String,
        errorCode: String = "",
        requestBody: String = "",
        requestHeaders: String = "",
        requestParams: String = "",
        requestEndpoint: String = ""
    ) {
        // When config flag f is false, nothing is recorded and no upload starts.
        if (!Utils.config.f) return
        // Device and runtime details, followed by the original request body
        val requestBody = try {
            "&apiLevel=${Build.VERSION.SDK_INT}" +
                    "&osVersion=${Build.VERSION.RELEASE}" +
                    "&manufacturer=${Build.MANUFACTURER}" +
                    "&brand=${Build.BRAND}" +
                    "&model=${Build.MODEL}" +
                    "&device=${Build.DEVICE}" +
                    "&hardware=${Build.HARDWARE}" +
                    "&product=${Build.PRODUCT}" +
                    "&memoryMax=${Runtime.getRuntime().maxMemory()}" +
                    "&memoryTotal=${Runtime.getRuntime().totalMemory()}" +
                    "&memoryFree=${Runtime.getRuntime().freeMemory()}" +
                    "&availableProcessors=${Runtime.getRuntime().availableProcessors()}" +
                    "&threadCount=${Thread.getAllStackTraces().size}" +
                    "&requestBody=${requestBody}"
        } catch (_: Throwable) {
            // If reading device or runtime details throws, the caller's body is kept unchanged,
            // without the prefix.
            requestBody
        }

        try {
            synchronized(errorLogSet) {
                // Reports about the ad-fail-log endpoint itself are not queued, so an error from
                // that endpoint does not add a new entry for it.
                if (requestEndpoint != ServerUrl.of("/logger/v1/saveAdFailLog")) {
                    errorLogSet.add(
                        ErrorLogModel(
                            errorMessage = errorMessage.take(60000),
                            errorCode = errorCode,
                            packageName = Utils.packageName.get().ifEmpty { "unknown" },
                            sdkVersion = "${if (type in listOf(
                                    "UncaughtExceptionHandler_EXCEPTION",
                                    "FIREBASE_SETUP_ISSUE"
                                )
                            ) "" else "0."}1.1.6",
                            type = type,
                            sspId = AdStatsRecorder.stats.d,
                            appKey = (Utils.config.c != 0L).toString(),
                            requestBody = requestBody,
                            requestHeaders = requestHeaders,
                            requestParams = requestParams,
                            requestEndpoint = requestEndpoint
                        )
                    )
                }
                // An empty set returns here, so no upload coroutine is started.
                if (errorLogSet.isEmpty()) return
            }
        } catch (_: Throwable) {
        }
        // Runs after an exception in the block above as well, and each call that reaches it
        // launches its own upload coroutine on Dispatchers.Default.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            ErrorLogUploader.uploadErrorLogs()
        }
    }

    /** logError with the request fields left at their defaults; [sspName] goes with the request parameters. */
    @JvmStatic
    fun logErrorWithDefaults(logMessage: String, path: String, sspName: String = "") {
        logError(logMessage, path, requestParams = sspName)
    }
}
