/*
 * Fetches the SDK's remote configuration at most once per process, using its own named FirebaseApp
 * built from values taken from the given key. Fetch results go to onRemoteConfigFetched, which
 * reads two version-keyed strings and applies them on an IO coroutine tied to the process
 * lifecycle. Every failure path falls back to refreshConfigIfStale. That function re-initializes
 * ErrorReporter only when the stored config has expired or was saved by a different SDK version.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Set before any setup work, so a failed attempt is not retried in the same process.
 */
private val initStarted = AtomicBoolean(false)

/**
 * Calls [ErrorReporter.initialize] unless the current sdk config is still valid
 * and was stored by this SDK version.
 */
private fun refreshConfigIfStale(context: Context) {
    // config.c is compared to the clock as an expiry time in milliseconds.
    val isConfigValid = Utils.config.c >= System.currentTimeMillis()
    val isSdkVersionCurrent = AdStatsRecorder.stats.c == "1.1.6"
    if (!isConfigValid || !isSdkVersionCurrent) {
        ErrorReporter.initialize(context)
    }
}

/**
 * Sets up a separate FirebaseApp with the credentials read from [crackleKey] and fetches
 * the remote config. Falls back to [refreshConfigIfStale] when the setup or the fetch fails.
 */
fun initRemoteConfig(context: Context, crackleKey: String) {
    // getAndSet is atomic, so when several callers race, only the first continues.
    if (initStarted.getAndSet(true)) return

    try {
        val options = FirebaseOptions.Builder()
            .setApplicationId(Utils.extractCrackleValue(crackleKey, "fai="))
            .setApiKey(Utils.extractCrackleValue(crackleKey, "fak="))
            .setProjectId(Utils.extractCrackleValue(crackleKey, "fpi="))
            .build()

        val instanceName = "crackle_" + context.packageManager
        val firebaseApp = FirebaseApp.initializeApp(context, options, instanceName)

        // If getting a RemoteConfig instance fails, this returns right away without logging the
        // error.
        val config = try {
            FirebaseRemoteConfig.getInstance(firebaseApp)
        } catch (ex: Throwable) {
            refreshConfigIfStale(context)
            return
        }

        // With a one-hour minimum interval, calls within an hour of the last fetch are served from
        // Firebase's cache.
        config?.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build()
        )

        // The listener runs when the fetch completes, whether it succeeded or failed.
        config?.fetchAndActivate()?.addOnCompleteListener { task ->
            onRemoteConfigFetched(config, context, task)
        }

    } catch (ex: Throwable) {
        ErrorReporter.logErrorWithDefaults(
            ex.stackTraceToString(),
            "FIREBASE_SETUP_ISSUE"
        )
        refreshConfigIfStale(context)
    }
}

private fun onRemoteConfigFetched(
    remoteConfig: FirebaseRemoteConfig,
    context: Context,
    task: Task<Boolean?>
) {
    if (!task.isSuccessful) {
        refreshConfigIfStale(context)
        return
    }

    // Si la configuración se obtuvo con éxito, aplicarla.
    val versionKey: String = "1.1.6".replace(".", "_")
    val sdkData = remoteConfig.getString("csd_$versionKey")
    val inHouseConfig = remoteConfig.getString("cih_$versionKey")
    // Only missing SDK data triggers the fallback; an empty in-house config is still applied.
    if (sdkData.isNullOrEmpty()) {
        refreshConfigIfStale(context)
        return
    }

    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
        CrackleRemoteConfigManager.applyRemoteConfig(context, sdkData, inHouseConfig)
    }
}
