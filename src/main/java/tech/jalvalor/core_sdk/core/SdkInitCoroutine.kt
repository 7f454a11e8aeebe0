/*
 * Performs SDK start-up. It restores cached state from AppDataRepository into shared singletons,
 * triggers CrackleSdk initialisation, and optionally puts a crash-reporting handler in front of
 * the existing default one. It then prunes stored stats, initialises each SSP enabled in the
 * config with its own key and class path, starts remote config, and launches ad-unit sync in the
 * background. Later stages read ApiCache.config, so the cached config loaded first decides what
 * they do. Failures are logged with a path tag, and most stages have their own try, so a failure
 * there does not stop the stages after it.
 */
package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.core.AdUtils.isDateWithinDays

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.CrackleSdk

/**
 * Only throwables whose stack trace mentions tech.jalvalor are reported, and only while
 * crashReporting is on. Every throwable is then passed to the previous handler, if there was one.
 */
private fun Thread.UncaughtExceptionHandler?.handleUncaught(
    thread: Thread, throwable: Throwable
) {
    if (throwable.stackTraceToString().contains("tech.jalvalor")) {
        if (ApiCache.config.crashReporting) {
            ErrorReporter.logErrorWithDefaults(
                logMessage = "thread=$thread&throwable=${throwable.stackTraceToString()}",
                path = "UncaughtExceptionHandler_EXCEPTION"
            )
            try {
                // Pauses one second after logging, before passing the throwable to the previous
                // handler.
                Thread.sleep(1000)
            } catch (_: Throwable) {
            }
        }
    }
    this?.uncaughtException(thread, throwable)
}

/**
 * Runs SDK setup: loads cached data from local storage, installs a crash
 * handler when enabled, initialises the enabled SSPs, and starts remote
 * config and ad-unit sync.
 */
internal class SdkInitCoroutine(private val context: Context) {

    suspend operator fun invoke() {
        try {

            val appDataRepository = AppDataRepository(context)
            // These loads share one try, so an exception in any of them skips the loads after it
            // and leaves those singletons holding their earlier values.
            try {
                ApiCache.currentKey = appDataRepository.getCountryCode(context)
                ApiCache.config = appDataRepository.getAdUnits()
                ApiCache.fetchState = appDataRepository.getServerInfo()
                ApiCache.throttleState = appDataRepository.getUserInfo()

                appDataRepository.getInAppBid().cacheValidBids()

                FrequencyCapper.capStore = appDataRepository.getFreqCap()
                AdStatsRecorder.stats = appDataRepository.getSdkData()
                AdStatsRecorder.inHouseStats = appDataRepository.getServerData()
            } catch (e: Throwable) {
                ErrorReporter.logErrorWithDefaults(
                    logMessage = e.stackTraceToString(),
                    path = "GETTING_LOCAL_DATA_EXCEPTION"
                )
            }

            CrackleSdk.triggerInitialization(context)

            try {
                if (ApiCache.config.crashReporting) {
                    // The existing default handler is captured before it is replaced, so crashes
                    // still reach it through handleUncaught.
                    val defaultUEH = Thread.getDefaultUncaughtExceptionHandler()
                    Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                        defaultUEH.handleUncaught(thread, throwable)
                    }
                }
            } catch (e: Throwable) {
                ErrorReporter.logErrorWithDefaults(
                    logMessage = e.stackTraceToString(),
                    path = "UncaughtExceptionHandler_SETUP_EXCEPTION"
                )
            }

            // Keep only stored stats from the last 15 days.
            try {
                // Stats whose label is not within 15 days are dropped. If an exception occurs
                // here, the list stays unfiltered.
                AdStatsRecorder.stats.items = AdStatsRecorder.stats.items.filter { item ->
                    item.label.isDateWithinDays(15)
                }.toMutableList()
            } catch (e: Throwable) {
                ErrorReporter.logErrorWithDefaults(
                    logMessage = e.stackTraceToString(),
                    path = "REMOVED_DATA_EXCEPTION"
                )
            }

            // Resolve app key
            val appKey: String = ApiCache.config.appKey.ifEmpty {
                // An empty config key falls back to the "crackle_key" manifest meta-data entry. It
                // becomes an empty string when the package manager, the meta-data or the entry is
                // absent.
                context.packageManager?.getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )?.metaData?.getString("crackle_key") ?: ""
            }

            // Initialize only SSPs enabled in the config.
            SdkCore.sspMap.toList()
                .filter { (_, ssp) -> ApiCache.config.enabledSsps.contains(ssp.name) }
                .forEach { pair ->
                    val (code, ssp) = pair
                    // Codes 9, 12 and 15 map to the prefixes s2=, s5= and s6=, and any other code
                    // uses itself, so code 3 gives s3=. The same prefix picks the class path
                    // below.
                    val sspKey = ApiCache.extractCrackleValue(
                        appKey, when (code) {
                            "9" -> "s2="
                            "12" -> "s5="
                            "15" -> "s6="
                            else -> "s$code="
                        }
                    )
                    val classPath = ApiCache.extractClassPathValue(
                        ApiCache.config.classPath,
                        when (code) {
                            "9" -> "s2="
                            "12" -> "s5="
                            "15" -> "s6="
                            else -> "s$code="
                        }
                    )
                    ssp.init(
                        context,
                        sspKey,
                        classPath,
                        SettingsSnapshot(),
                        SspSetupAction(context, pair),
                    )
                }

            initRemoteConfig(context, appKey)

            // Sync runs on the process lifecycle scope with Dispatchers.Default, so invoke returns
            // without waiting for it, and the job lasts as long as that scope.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default){
                AdUnitSyncJob(context, appDataRepository).run()
            }

        } catch (e: Throwable) {
            // Any exception that no inner try catches, such as one from SSP initialisation or
            // initRemoteConfig, skips the remaining setup and is logged here.
            ErrorReporter.logErrorWithDefaults(
                logMessage = e.stackTraceToString(),
                path = "INIT_CRACKLE_SDK_EXCEPTION"
            )
        }
    }

}
