/*
 * Sets up ad networks (SSPs) and starts ad caching for the app. initialize stores the caller's
 * callback, records the package name and launch time, registers an activity tracker and launches
 * SdkInitCoroutine on a background dispatcher. addSspAfterApiCall starts each named SSP with
 * credentials taken from the app key and secret. Each SSP reports back through SspInitCallback
 * into onSspInitialized, which records it in ApiCache.sspMap, prunes it and calls
 * triggerInitialization. That step runs the queued callbacks and starts caching at most once.
 */
package tech.jalvalor.core_sdk

import tech.jalvalor.core_sdk.core.loadAdForFormat

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.webkit.CookieManager
import android.webkit.WebView

import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import java.util.Collections

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.ActivityLifecycleTracker
import tech.jalvalor.core_sdk.core.ApiCache
import tech.jalvalor.core_sdk.core.ErrorReporter
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.core.SdkInitCoroutine
import tech.jalvalor.core_sdk.core.SessionData
import tech.jalvalor.core_sdk.ssp.SSP

object CrackleSdk {
    /**
     * Flipped on the first initialize call, so the one-time setup below runs only once per
     * process.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Set inside the ApiCache.sspMap lock in triggerInitialization, so cacheAds is started at most
     * once.
     */
    private val cachingStarted = AtomicBoolean(false)
    /**
     * Holds callbacks until ApiCache.sspMap has at least one SSP; triggerInitialization drains it
     * in order.
     */
    private val initializeFunctions: MutableList<Runnable> =
        Collections.synchronizedList(mutableListOf())

    /**
     * Drops entries whose key is not listed in config.sspNames. Removing through the iterator,
     * under the same lock other writers use, avoids a ConcurrentModificationException.
     */
    fun removeSSPIfInitialized() {
        runCatching {
            synchronized(ApiCache.sspMap) {
                val iterator = ApiCache.sspMap.keys.iterator()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    if (!ApiCache.config.sspNames.contains(key)) {
                        iterator.remove()
                    }
                }
            }
        }.onFailure {
            ErrorReporter.logError(it.stackTraceToString(), "removeSSPIfInitialized_EXCEPTION")
        }
    }

    /**
     * For each ad unit, posts count load tasks that all wait the same delay. For example, count 3
     * with delay 500 queues three loads that all fire about 500 ms later. A count of zero or less
     * schedules nothing.
     */
    private fun cacheAds(context: Context) {
        runCatching {
            ApiCache.config.adUnits.forEach { adUnitInfo ->
                if (adUnitInfo.count > 0) {
                    repeat(adUnitInfo.count) {
                        ApiCache.handler.postDelayed({
                            loadAdForFormat(adUnitInfo, context)
                        }, adUnitInfo.delay)
                    }
                }
            }
        }.onFailure {
            ErrorReporter.logError(it.stackTraceToString(), "CACHE_ADS_EXCEPTION")
        }
    }

    fun addSspAfterApiCall(context: Context, sspList: ArrayList<String>) {
        runCatching {
            sspList.forEach {
                // When the config has no app key, this falls back to the manifest meta-data
                // "crackle_key", or to an empty string if that is absent.
                val appKey = ApiCache.config.appKey.ifEmpty {
                    context.packageManager
                        ?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                        ?.metaData
                        ?.getString("crackle_key")
                        .orEmpty()
                }
                // Names with no entry in SdkCore.sspMap are skipped.
                val ssp = SdkCore.sspMap[it] ?: return@forEach
                // Some SSP names use a different key prefix than their own name
                val prefix = when (ssp.name) {
                    "9" -> "s2="
                    "12" -> "s5="
                    "15" -> "s6="
                    else -> "s${ssp.name}="
                }
                // Most names map straight to a prefix; for example, name "4" reads values after
                // "s4=". When the SSP finishes starting, the callback calls onSspInitialized.
                ssp.init(
                    context,
                    ApiCache.extractCrackleValue(appKey, prefix),
                    ApiCache.extractClassPathValue(
                        ApiCache.config.appSecret,
                        prefix
                    ), SessionData(),
                    SspInitCallback(context, ssp)
                )
            }
        }.onFailure {
            ErrorReporter.logError(it.stackTraceToString(), "addSSPAfterAPICall_EXCEPTION")
        }
    }

    fun onSspInitialized(context: Context, ssp: SSP) {
        runCatching {
            synchronized(ApiCache.sspMap) {
                ApiCache.sspMap[ssp.name] = ssp
            }
            // If an SSP is not in config.sspNames, it is removed here right after being added. It
            // then cannot unblock triggerInitialization.
            removeSSPIfInitialized()
            triggerInitialization(context)
        }.onFailure {
            ErrorReporter.logError(it.stackTraceToString(), "onSspInitialized_EXCEPTION")
        }
    }

    fun triggerInitialization(context: Context) {
        runCatching {
            synchronized(ApiCache.sspMap) {
                // With no SSP registered, callbacks stay queued and caching is not started.
                if (ApiCache.sspMap.isEmpty()) return

                synchronized(initializeFunctions) {
                    val iterator = initializeFunctions.iterator()
                    while (iterator.hasNext()) {
                        // Callbacks run on the caller's thread while both locks are held.
                        iterator.next().run()
                        iterator.remove()
                    }
                }

                if (cachingStarted.get()) return
                if (ApiCache.sspMap.isEmpty()) return
                // Caching needs at least one SSP that supports it and a non-zero cacheDuration.
                if (!ApiCache.sspMap.values.any { it.isCachingSupported() }) return
                if (ApiCache.config.cacheDuration == 0L) return

                // Set before cacheAds, so later triggers return early even if scheduling fails.
                cachingStarted.set(true)
                cacheAds(context)
            }
        }.onFailure {
            ErrorReporter.logError(it.stackTraceToString(), "TRIGGER_INIT_EXCEPTION")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Keep
    fun initWebViewForAds(view: WebView) {
        // Prepares a host WebView for ad content, then hands it to every SSP in SdkCore.sspMap.
        CookieManager.getInstance().setAcceptThirdPartyCookies(view, true)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.settings.mediaPlaybackRequiresUserGesture = false
        SdkCore.sspMap.values.forEach { it.registerWebView(view) }
    }

    @Keep
    fun initialize(context: Context, function: Runnable) {
        runCatching {
            // On a later call, an empty queue means the callbacks were already drained, so this
            // one runs at once. Otherwise it waits behind the pending ones.
            if (initialized.getAndSet(true)) {
                synchronized(initializeFunctions) {
                    if (initializeFunctions.isEmpty()) {
                        function.run()
                    } else {
                        initializeFunctions.add(function)
                    }
                }
                return@runCatching
            }

            // The first caller's callback waits until an SSP registers.
            synchronized(initializeFunctions) {
                initializeFunctions.add(function)
            }

            ApiCache.lastKey.set(context.packageName)
            AdStatsRecorder.lastLaunchTime.set(System.currentTimeMillis())

            (context.applicationContext as? Application)
                ?.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())

            // Runs SDK startup on Dispatchers.Default, tied to the process lifecycle scope.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
                SdkInitCoroutine(context)()
            }
        }.onFailure {
            ErrorReporter.logError(it.stackTraceToString(), "INIT_EXCEPTION")
        }
    }
}
