/*
 * Sets up the SDK once per process and holds global flags. The first init records the package
 * name, builds RequestContext.app from the package name and version, and copies IAB consent values
 * from default SharedPreferences into RequestContext. It then fills extensions and device status
 * and launches two coroutines on the process lifecycle scope: one collects device info and
 * receives the caller's callback, the other activates OMID. Later init calls skip all of this and
 * run the callback at once.
 */
package tech.jalvalor.cracklertbsdk

import android.content.Context
import android.preference.PreferenceManager

import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tech.jalvalor.cracklertbsdk.core.data.network.model.request.App
import tech.jalvalor.cracklertbsdk.core.domain.extension.collectDeviceStatus
import tech.jalvalor.cracklertbsdk.core.domain.extension.populateExtensions
import tech.jalvalor.cracklertbsdk.core.domain.manager.DeviceInfoCollector
import tech.jalvalor.cracklertbsdk.core.domain.manager.RequestContext
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdCounters

/**
 * Entry point for the Crackle RTB SDK.
 *
 * Usage:
 * ```kotlin
 * CrackleRtbSdk.init(context) {
 *     // SDK ready callback
 * }
 * ```
 */
object CrackleRtbSdk {
    /**
     * Marks whether init has started; it is set before any setup work, so a failure during setup
     * still leaves later calls just running the callback.
     */
    val initialized = AtomicBoolean(false)
    val ready = AtomicBoolean(false)
    /**
     * Holds whatever integer setCoppa last stored, 0 until then.
     */
    val coppa = AtomicInteger(0)

    /**
     * Initialize the SDK. Idempotent — subsequent calls run the callback immediately.
     *
     * @param context Application or Activity context
     * @param callback Callback; run at once if the SDK is already initialized
     */
    @Keep
    fun init(
        context: Context,
        callback: Runnable,
    ) {
        if (!initialized.get()) {
            initialized.set(true)

            AdCounters.packageName.set(context.packageName)
            // Helper to set app info and user regulations from SharedPreferences
            fun setUserRegulations() {
                val user = RequestContext.user

                // Any failure reading package info falls back to an empty version.
                val versionName =
                    try {
                        val pkgInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                        pkgInfo.versionName
                    } catch (e: Throwable) {
                        ""
                    }

                // versionName can be null, so orEmpty ensures ver is never null.
                RequestContext.app =
                    App(
                        id = context.packageName,
                        ver = versionName.orEmpty(),
                    )
                // Keys follow the IAB TCF, GPP and US Privacy storage conventions; absent keys
                // yield empty strings and gdpr 0.
                try {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                    val tcString = prefs.getString("IABTCF_TCString", "") ?: ""
                    val gdprApplies = prefs.getInt("IABTCF_gdprApplies", 0)
                    val gppString = prefs.getString("IABGPP_HDR_GppString", "") ?: ""
                    val usPrivacyString = prefs.getString("IABUSPrivacy_String", "") ?: ""

                    user.consent = tcString
                    RequestContext.regulation.apply {
                        gdpr = gdprApplies
                        gpp = gppString
                        usPrivacy = usPrivacyString
                    }
                } catch (e: Throwable) {
                }
            }
            setUserRegulations()
            // Initialize extensions and device status
            try {
                populateExtensions(context)
                collectDeviceStatus(context)
            } catch (e: Throwable) {
            }
            // The process lifecycle scope outlives single activities, so this work is not
            // cancelled when the calling screen closes.
            val lifecycleScope = ProcessLifecycleOwner.get().lifecycleScope
            lifecycleScope.launch(Dispatchers.Default) {
                // The callback is handed to DeviceInfoCollector.collect instead of being run here
                // on first init.
                DeviceInfoCollector.collect(context, callback)
            }
            lifecycleScope.launch(Dispatchers.IO) {
                // Runs on the IO dispatcher concurrently with device collection, with no ordering
                // between the two.
                activateOmid(context)
            }
        } else {
            // On repeat calls the callback runs synchronously on the caller's thread.
            callback.run()
        }
    }

    @Keep
    fun setCoppa(flag: Int) {
        // Stores the flag unchecked; any integer is accepted.
        coppa.set(flag)
    }

    @Keep
    fun setPubId(id: String) {
        AdCounters.pubId.set(id)
    }
}
