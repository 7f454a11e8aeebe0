/*
 * Holds the SDK's mediation collaborators and applies a fetched FullConfig to them.
 * applyConfiguration first initialises mediationConfig from the full config, then reads session,
 * analytics, placement and adapter settings and pushes each into its component in a fixed order,
 * ending with a shared ad-transparency assignment. reportDiagnostics separately waits for the
 * adapter pool's diagnostic list and reports it through the TestSuiteController on
 * executorService.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.internal.FairBidState
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediateEndpointRequester
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledThreadPoolExecutor

internal class SdkInitializer(
    private val mediateEndpointRequester: MediateEndpointRequester,
    private val mediationConfig: MediationConfig,
    private val placementsHandler: PlacementsHandler,
    private val sdkState: FairBidState,
    private val idUtils: IdUtils,
    private val userInfo: IUser,
    private val adLifecycleEventStream: MediationEventHub,
    private val analyticsReporter: TestSuiteController,
    private val fairBidListenerHandler: FairBidListenerHandler,
    private val adapterPool: AdapterPool,
    private val userSessionTracker: UserSessionTracker,
    private val privacyHandler: PrivacyConsentHandler,
    private val executorService: ScheduledThreadPoolExecutor,
    private val activeUserReporter: ActiveUserReporter,
    context: Context
) {

    /**
     * Built from the constructor context, which is not kept as a field itself.
     */
    val contextHelper: SdkConfigCache = SdkConfigCache(context)

    /**
     * The listener runs on executorService once allForDiagnostic completes, ignores its second
     * argument and passes testSuiteLaunched through unchanged.
     */
    fun reportDiagnostics(testSuiteLaunched: Boolean) {
        adapterPool.allForDiagnostic.addListener(
            { list, _ ->
                analyticsReporter.trackMediationStart(list, testSuiteLaunched)
            },
            executorService
        )
    }

    companion object {

        /**
         * Takes the initializer explicitly so the companion object can reach its private
         * collaborators.
         */
        fun applyConfiguration(
            sdkInitializer: SdkInitializer,
            fullConfig: FullConfig
        ) {
            // Must come first: sdkConfiguration and adapterConfigurations, read below, come from
            // mediationConfig after this init.
            sdkInitializer.mediationConfig.init(fullConfig)

            val sdkConfiguration = sdkInitializer.mediationConfig.sdkConfiguration
            // UserSessionsConfig(null) is used when the "user_sessions" entry is absent, and
            // max_num_sessions defaults to 10 when not found in it.
            val userSessionsConfig =
                sdkConfiguration.get(
                    "user_sessions",
                    UserSessionsConfig(null)
                )

            sdkInitializer.userSessionTracker.init(
                userSessionsConfig.get(
                    "max_num_sessions",
                    10
                )
            )

            // The tracker is initialised before it is registered, so it has its session limit
            // before lifecycle events reach it on executorService.
            sdkInitializer.adLifecycleEventStream.addEventListener(
                sdkInitializer.userSessionTracker,
                sdkInitializer.executorService
            )

            val analyticsReporter = sdkInitializer.analyticsReporter
            val rawUserId = sdkInitializer.userInfo.getRawUserId()
            val newUserSessionEvent =
                analyticsReporter.eventFactory.createEvent(AnalyticsEventType.NEW_USER_SESSION)
            // The raw user id is attached to the NEW_USER_SESSION event before dispatch.
            newUserSessionEvent.customParams.put("user_id", rawUserId)
            EventDispatch.dispatch(
                analyticsReporter.eventSender,
                newUserSessionEvent,
                "event",
                newUserSessionEvent,
                false
            )

            // Read from fullConfig.sdkConfig, with a default AnalyticsEventConfiguration when no
            // "events" entry exists.
            val eventConfig =
                fullConfig.sdkConfig.get("events", AnalyticsEventConfiguration())

            // If the sender's call throws, the tracker's call is skipped; the error is logged and
            // initialisation continues.
            try {
                analyticsReporter.eventSender.setEventConfiguration(eventConfig)
                analyticsReporter.eventTracker.setEventConfiguration(eventConfig)
            } catch (e: AnalyticsConfigException) {
                Logger.error(
                    "The analytics events fallback provider cannot be set - " +
                        "default values will be used"
                )
            }

            // Placements and adapters are configured after analytics, using the adapter
            // configurations loaded by mediationConfig.init above.
            sdkInitializer.placementsHandler.setPlacements(fullConfig.placements, false)
            sdkInitializer.adapterPool.configure(
                sdkInitializer.mediationConfig.adapterConfigurations,
                sdkInitializer.privacyHandler,
                fullConfig.adTransparencyConfiguration,
                sdkInitializer.idUtils
            )

            // Stored in a shared holder readable outside this class; set last, after
            // adapterPool.configure has received the same value.
            AdTransparencyHolder.adTransparencyConfiguration = fullConfig.adTransparencyConfiguration
        }
    }
}
