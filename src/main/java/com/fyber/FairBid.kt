package com.fyber

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.fyber.fairbid.FairBidConfig
import com.fyber.fairbid.ForegroundShowHandler
import com.fyber.fairbid.OpeningMethod
import com.fyber.fairbid.PrivacyConfig
import com.fyber.fairbid.ReflectionUtils
import com.fyber.fairbid.ads.FairBidListener
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.FairBidState
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

/**
 * Every collaborator comes from SdkHolder. getInstance builds one instance and returns it on every
 * later call.
 */
class FairBid internal constructor(
    private val privacyConfig: PrivacyConfig,
    private val fairBidState: FairBidState,
    private val fairBidConfig: FairBidConfig
) {

    /**
     * Starts the FairBid SDK.
     * @param context The Context that started the SDK.
     */
    @Synchronized
    fun start(context: Context) {
        // A disabled SDK ignores every later start call, including the context refresh in the else
        // branch.
        if (fairBidState.isFairBidDisabled()) {
            return
        }

        // The full start runs only while the state reports never started. @Synchronized keeps two
        // concurrent first calls from both running it on this instance.
        if (fairBidState.hasNeverBeenStarted()) {
            try {
                Logger.debug("Start options: ${privacyConfig.userAgent}")
                val injector = SdkHolder.sdkComponents
                val services = SdkHolder.services
                // The context is stored before canSDKBeStarted runs, so it is set even when the
                // start is refused.
                services.contextProvider.setContext(context)

                val canStart = fairBidState.canSDKBeStarted(context)
                // A refused start disables the SDK and skips the counters, logger, plugins and
                // receiver set up below.
                if (!canStart) {
                    // Disable FairBid SDK - don't track the start interval
                    fairBidState.disableSDK()
                } else {

                    // Increase the stored start counters
                    services.remoteConfigLoader.value.sessionPrefs.apply {
                        // Each counter is read, incremented and written back on its own. getInt
                        // falls back to 0, so the first start stores 1; apply() writes
                        // asynchronously.
                        val numSdkStarts = sharedPreferences.getInt("num_sdk_starts", 0) + 1
                        sharedPreferences.edit().putInt("num_sdk_starts", numSdkStarts).apply()
                        val numAppVersionStarts = sharedPreferences.getInt("num_app_version_starts", 0) + 1
                        sharedPreferences.edit().putInt("num_app_version_starts", numAppVersionStarts).apply()
                        val numSdkVersionStarts = sharedPreferences.getInt("num_sdk_version_starts", 0) + 1
                        sharedPreferences.edit().putInt("num_sdk_version_starts", numSdkVersionStarts).apply()
                    }

                    //Initialize the Logger
                    Logger.init(context)

                    //Track SDK start interval
                    injector.testSuiteController.sdkStartReporter.reportStart()

                    // setFairBidStarting runs only after mediationManager.start returns, so
                    // isSdkStarted reports false while the plugin starts. The mute value pushed
                    // next is the one held at this moment.
                    with(injector.mediationManager) {
                        // Initialize the Mediation Plugin
                        this.start(context)
                        //Mark as SDK as Fairbid SDK status = Started
                        fairBidState.setFairBidStarting()
                        //Notify the plugins about the initial status of mute
                        this.setMuted(privacyConfig.muted)
                    }

                    // Registered only on the first successful start, so a repeated or refused
                    // start adds no second handler.
                    EventBus.registerReceiver(
                        1,
                        ForegroundShowHandler(
                            services.activityProvider as ContextReference,
                            services.sdkConfigSource.value,
                            injector.mediationConfig
                        )
                    )

                    Logger.debug("SDK has been started: auto-requesting = ${privacyConfig.mutedFlag.get()}")

                    // A null or empty plugin version only logs warnings; the start still
                    // completes.
                    if (TextUtils.isEmpty(getPluginVersion())) {
                        Logger.warn("FairBid - You are missing the FairBid SDK Plugin in your integration.")
                        Logger.warn("FairBid - Please, follow the integration guide under https://docs.example/android-sdk-integration")
                    }
                }
            } catch (ex: RuntimeException) {
                Logger.error("FairBid encountered a runtime exception and is now disabled. Error: ${ex.message}")

                /**
                 * We're collecting the runtime initialization exception
                 * Since it's possibly the initialization of FairBid itself,
                 * we're manually collecting the crash information for this event
                 */
                val adapterPool = when (fairBidState.isFairBidSdkStartedOrStarting()) {
                    true -> SdkHolder.sdkComponents.adapterPool
                    else -> null
                }
                // The adapter pool is passed only if the state reached starting before the
                // failure, otherwise null. The exception is reported, then rethrown to the caller.
                SdkHolder.services.eventController.value.report(ex, adapterPool, false, null)
                throw ex
            }
        } else {
            //If previously stated,replace the context after app has been resumed.
            SdkHolder.services.contextProvider.setContext(context)
        }
    }

    /**
     * Builder-style setter: from the starting state onward it changes nothing and only returns
     * this. The other setters follow the same rule.
     */
    fun disableAutoRequest(): FairBid {
        if (!isSdkStarted()) {
            // userAgent gathers one line per explicit option, and start logs the result as its
            // start options.
            privacyConfig.userAgent += "\n auto request: explicitly disabled"
            privacyConfig.mutedFlag.set(false)
        }
        return this
    }

    /**
     * Should set FairBid SDK as COPPA compliant.
     * @param child True for child-directed apps
     */
    fun setChild(child: Boolean): FairBid {
        if (!isSdkStarted()) {
            privacyConfig.userAgent += "\n user is a child: explicitly set as $child"
            SdkHolder.services.userIdentity.value.setChild(child)
        }
        return this
    }

    fun setListener(listener: FairBidListener): FairBid {
        if (!isSdkStarted()) {
            SdkHolder.services.fairBidListenerHandler.value.setFairBidListener(
                listener
            )
        }
        return this
    }

    fun disableAdvertisingId(): FairBid {
        if (!isSdkStarted()) {
            privacyConfig.userAgent += "\n advertising ID: explicitly disabled"
            privacyConfig.advertisingIdEnabled = false
        }
        return this
    }

    object Settings {
        /**
         * Sound is enabled by default. To mute/enable ads sound at any time of your app life cycle.
         * @param muted boolean value pass true to mute or vise versa.
         */
        @JvmStatic
        fun setMuted(muted: Boolean) {
            // Unlike the builder setters, this writes privacyConfig at any time, before or after
            // start.
            SdkHolder.sdkComponents.privacyConfig.muted = muted
        }
    }

    companion object {
        private var instance: FairBid? = null

        /**
         * Called for FairBid APIs that have options that will be unavailable until SDK start.
         */
        private fun isStartedWithWarning(): Boolean {
            if (!isSdkStarted()) {
                Logger.warn("FairBid needs to be started. Call FairBid.start('<publisher_id>', activity) from either the onCreate or onResume methods in your Activity.")
            }
            return isSdkStarted()
        }

        /**
         * Instantiate the FairBid.
         * @param publisherId the publisher ID
         * @return the FairBid instance
         */
        @JvmStatic
        @Synchronized
        fun getInstance(publisherId: String): FairBid {
            // publisherId is stored as sessionId only on the first call; later calls return the
            // existing instance and ignore their argument.
            instance ?: run {
                SdkHolder.sdkComponents.privacyConfig.sessionId = publisherId

                val fairBidState = SdkHolder.services.fairBidState
                val sdkConfig = SdkHolder.services.sdkVersionInfo

                instance = FairBid(
                    privacyConfig = SdkHolder.sdkComponents.privacyConfig,
                    fairBidState = fairBidState.value,
                    fairBidConfig = sdkConfig.value
                )
            }
            return instance!!
        }

        /**
         * Reads the Android Gradle Plugin (AGP) version recorded by the FairBid SDK plugin.
         */
        @JvmStatic
        fun getAgpVersion(): String? {
            return ReflectionUtils.getStaticFieldValue("com.fyber.fairbid.InjectionStatus", "agpVersion") as String?
        }

        /**
         * Reads the version of the FairBid SDK plugin; empty or null when the plugin is missing.
         */
        @JvmStatic
        fun getPluginVersion(): String? {
            // The cast accepts null; a non-String value would throw ClassCastException.
            return ReflectionUtils.getStaticFieldValue("com.fyber.fairbid.InjectionStatus", "pluginVersion") as String?
        }

        @JvmStatic
        fun isSdkStarted(): Boolean {
            // True from the starting state onward, which is the guard used by every builder
            // setter.
            return SdkHolder.services.fairBidState.value.isFairBidSdkStartedOrStarting()
        }

        /**
         * Opens the Test Suite where the user can check the status of FairBid ads integration.
         */
        @JvmStatic
        fun openTestSuite(activity: Activity) {
            SdkHolder.services.sdkConfigSource.value.openTestSuite(activity, OpeningMethod.API)
        }
    }
}
