/*
 * Reacts to an expired placement fill by dropping the cached placement, telling mediation the fill
 * is invalid, reporting an expiration analytics event, and then queueing a new fetch on the
 * executor. Casts assume the request result is a PlacementAdContext and the activity provider is a
 * ContextReference.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

internal class PlacementExpiryTask(
    private val placementsHandler: PlacementsHandler,
    private val placementId: Int,
    private val adType: Constants.AdType,
    private val mediationManager: MediationManager,
    private val eventFactory: MediationEventReporter,
    private val placementRequestResult: PlacementRequestResult,
    private val expiration: ExpirableObjectWrapper<PlacementRequestResult>,
    private val activityProvider: ActivityProvider,
    private val executor: ScheduledExecutorService,
    private val timeoutConfig: AutoRequestController
) : ExpirationListener {

    override fun onExpired() {

        placementsHandler.removeCachedPlacement(placementId, adType)
        mediationManager.onFillsInvalidated(setOf(placementId), adType)

        // Reported in whole minutes, truncated; e.g. 150000 ms gives 2.
        val sessionTimeout = TimeUnit.MILLISECONDS.toMinutes(expiration.expirable.sessionTimeoutMillis())

        val currentTimeMillis = eventFactory.clockHelper.currentTimeMillis
        val adContext = placementRequestResult as PlacementAdContext
        val age = currentTimeMillis - adContext.expiryOffset

        // The auto-requesting flag uses the placement's own type and id from the ad context, not
        // the constructor values.
        val event = eventFactory.applyAutoRequestingFlag(
            eventFactory.eventFactory.create(AnalyticsEventType.AD_EXPIRATION),
            adContext.placement.adType, adContext.placement.id
        )
        MediationEventReporter.populateFromPlacementResult(event, placementRequestResult)
        event.adHeadersInfo =
            MediationEventReporter.createAdHeadersInfo(adContext.resolveAdResult())
        event.params["age"] = age
        event.params["session_timeout"] = sessionTimeout
        // A missing fallback state is reported as not a fallback.
        event.params["fallback"] = adContext.fallbackState?.isFallback ?: false
        EventDispatchHelper.dispatch(
            eventFactory.blockingEventSender,
            event,
            "event", event,
            false
        )
        val adFetchRunnable = AdFetchRunnable(
            executor,
            timeoutConfig,
            adType,
            placementId,
            mediationManager,
            placementRequestResult,
            (activityProvider as ContextReference).activityHolder
        )
        // The refetch runs asynchronously on the same executor that is passed to the fetch
        // runnable.
        executor.execute(adFetchRunnable)
    }

    /**
     * Nothing is prepared before expiry, so a cancellation has nothing to undo.
     */
    override fun onExpirationCanceled() {
        // no-op
    }
}
