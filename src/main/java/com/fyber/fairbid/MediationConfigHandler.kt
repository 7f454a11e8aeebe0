/*
 * Applies the mediation config from a network response or, failing that, from the copy cached in
 * shared preferences, and tells the listener handler whether mediation started. Both paths check
 * mediationConfig.isLoaded first, so whichever path applies a config first wins and later calls do
 * not apply it again.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONException
import org.json.JSONObject

class MediationConfigHandler(
    val manager: SdkInitializer
) : MediateCallback {

    val errorReported = AtomicBoolean(false)

    override fun onConfigLoaded(response: JSONObject) {
        val config = SdkConfigParser.parseSdkConfig(response)
        // The response is parsed even when a config is already loaded, and the active-user report
        // at the end runs either way.
        if (!manager.mediationConfig.isLoaded) {
            manager.contextHelper.cacheConfig(response)
            manager.applyConfiguration(config)

            Logger.info("MediateEndpointHandler - Mediation Config has been loaded from network.")

            manager.sdkState.setFairBidStarted()
            // An error configuration means mediation failed to start
            val errorConfiguration = config.errorConfiguration
            // A parsed config can still carry an error configuration. In that case the start
            // failure is reported instead of onMediationStarted.
            if (errorConfiguration != null) {
                manager.listenerHandler.onMediationFailedToStart(
                    errorConfiguration.errorMessage, errorConfiguration.errorCode
                )
                manager.analyticsReporter.trackMediationFailedToStart(
                    errorConfiguration.errorCode,
                    errorConfiguration.errorMessage
                )
            } else {
                manager.reportDiagnostics(false)
                manager.listenerHandler.onMediationStarted()
            }
        }
        manager.activeUserReporter.report()
    }

    override fun loadFromCacheOrError(errorResponse: JSONObject?) {
        if (!manager.mediationConfig.isLoaded) {
            val configString =
                manager.contextHelper.sharedPreferences.getString("config.cache", "")
            var configCache: JSONObject? = null
            try {
                if (configString != null) {
                    configCache = JSONObject(configString)
                    Logger.info("MediationCacheStore - Mediation Config has been loaded from cache.")
                }
            } catch (ex: JSONException) {
                Logger.trace("MediationCacheStore - JSON Error!", ex)
            }
            // A stored string that fails to parse is treated as no cache. In the branch below,
            // compareAndSet runs before the null check, so the first uncached call uses up the one
            // allowed report even when errorResponse is null.
            if (configCache != null) {
                val config = SdkConfigParser.parseSdkConfig(configCache)
                manager.applyConfiguration(config)
                manager.sdkState.setFairBidStarted()
                manager.reportDiagnostics(true)
                manager.listenerHandler.onMediationStarted()
            } else if (errorReported.compareAndSet(false, true)
                && errorResponse != null
            ) {
                val message: String? =
                    errorResponse.optString("error_message", "").ifEmpty {
                        null
                    }
                // A missing error_code falls back to Int.MIN_VALUE and becomes null. For example,
                // a response holding only error_message sends nothing, because both fields are
                // needed.
                val code: Int? = errorResponse.optInt("error_code", Int.MIN_VALUE).let {
                    if (it != Int.MIN_VALUE) it else null
                }

                if (message != null && code != null) {
                    manager.listenerHandler.onMediationFailedToStart(message, code)
                    manager.analyticsReporter.trackMediationFailedToStart(
                        code, message
                    )
                }
            }
        }
    }
}
