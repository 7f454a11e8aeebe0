/*
 * Schedules automatic and retry ad requests per placement on a shared scheduled executor, spaced
 * by a backoff schedule for each placement. scheduleAutoRequest stores a RetryTask and a
 * RetrySchedule2 under the placement id, schedules the task after the schedule's elapsed time,
 * then calls load() on it. A fill cancels and removes the task and releases the backoff. Pause
 * cancels every pending task but keeps it in the map, so resume can release the backoff and
 * schedule the task again.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.configForAdType
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal class AutoRequestController(
    private val globalAutoRequestEnabled: AtomicBoolean,
    private val scheduledExecutor: ScheduledThreadPoolExecutor,
    private val placementRetriever: PlacementLookupFunction,
    private val mediationConfig: MediationConfig
) : PauseSignalListener {
    /**
     * Auto-request flags set for single placements; they are read only when neither the ad unit
     * nor the ad-type config gives a value and the placement is not a banner.
     */
    private val autoRequestOverrides: MutableMap<Int, Boolean> = ConcurrentHashMap()
    /**
     * Backoff state for each placement, created on first use from the ad type's config and removed
     * only when auto-request is disabled.
     */
    private val backoffs: MutableMap<Int, AdStateController> = ConcurrentHashMap()
    private val retryTasks = ConcurrentHashMap<Int, RetryTask>()

    fun onAutoRequestEndedWithAFill(placementId: Int) {
        Logger.debug("AutoRequestController - onAutoRequestEndedWithAFill for $placementId")
        retryTasks.remove(placementId)?.cancelScheduledRequest()
        backoffs[placementId]?.release()
    }

    fun scheduleAutoRequest(autoRequestHandler: AutoRequestHandler, mediationRequest: MediationRequest, retry: Boolean) {
        val placementId = mediationRequest.placementId

        // A retry goes ahead even when auto-request is off; only a request that is not a retry
        // needs it enabled.
        if (!isAutoRequestEnabled(placementId) && !retry) {
            return
        }

        val retrySchedule = backoffs.getOrPut(placementId) { createRetrySchedule(mediationRequest) }
        val retryTask = RetryTask(
            mediationRequest, retry, autoRequestHandler, scheduledExecutor
        )
        // A task already stored for the placement is replaced and its scheduled request cancelled,
        // so at most one task per placement stays tracked.
        retryTasks.put(placementId, retryTask)?.cancelScheduledRequest()

        val delay = retrySchedule.elapsedTime
        if (retryTask.scheduledFuture == null) {
            retryTask.scheduledFuture =
                scheduledExecutor.schedule(retryTask.requestRunnable, delay, TimeUnit.MILLISECONDS)
        }
        // The delay is read before load() is called, so this request waits the value the schedule
        // held before this call.
        retrySchedule.load()
    }

    fun isAutoRequestEnabled(placementId: Int): Boolean {
        // Resolution order: the ad unit's autoRequest setting, then auto_request in the ad-type
        // section of the SDK configuration, then true for banners, then the placement's override,
        // then the global flag. Example: an interstitial with no setting and no override follows
        // globalAutoRequestEnabled.
        val placement = placementRetriever.invoke(placementId)
        return placement.defaultAdUnit.settings.autoRequest
            // Try to get it at a "sdk_configuration.x.auto_request" level
            ?: mediationConfig.sdkConfigNullable?.configForAdType(placement.adType)
                ?.get("auto_request", null)
            // If it's a banner Placement, default to using auto-request
            ?: if (placement.adType == Constants.AdType.BANNER) {
                true
            } else {
                // If not, use the placement's override or the global auto requesting flag
                autoRequestOverrides[placementId] ?: globalAutoRequestEnabled.get()
            }
    }

    fun stopRetryMechanism(placementId: Int) {
        // Only a task whose isAutoRequest() is false is removed and cancelled; an auto-request
        // task keeps its schedule.
        retryTasks[placementId]
            ?.takeIf { isNotAutoRequest(placementId, it) }
            ?.let { retryTasks.remove(placementId) }
            ?.also {
                Logger.debug("AutoRequestController - Stopping retry mechanism for $placementId")
            }?.cancelScheduledRequest()
    }

    fun disableAutoRequest(placementId: Int) {
        Logger.debug("AutoRequestController - Disabling auto-request for $placementId...")
        autoRequestOverrides[placementId] = false
        onAutoRequestDisabled(placementId)
    }

    private fun onAutoRequestDisabled(placementId: Int) {
        Logger.debug("AutoRequestController - onAutoRequestDisabled for $placementId")
        // The key filter matches at most one entry; its backoff is removed too, so a later request
        // builds a new schedule.
        retryTasks.filter { placementId == it.key && !it.value.isAutoRequest() }.forEach {
            it.value.cancelScheduledRequest()
            retryTasks.remove(it.key)
            backoffs.remove(it.key)
        }
    }

    override fun onPause(pauseSignal: PauseSignal) {
        retryTasks.forEach {
            Logger.debug("AutoRequestController - Pausing auto-request for placement ${it.key}")
            it.value.cancelScheduledRequest()
        }
    }

    override fun onResume(pauseSignal: PauseSignal) {
        retryTasks.filter {
            // A task is resumed when its placement has auto-request on or the task is itself an
            // auto-request; other tasks stay cancelled in the map.
            isAutoRequestEnabled(it.key) || it.value.isAutoRequest()
        }.forEach {
            Logger.debug("AutoRequestController - Resuming retry mechanism for placement ${it.key}, reset to initial values and retry")
            val retrySchedule = backoffs.getOrPut(it.key) { createRetrySchedule(it.value.mediationRequest) }
            retrySchedule.release()
            val delay = retrySchedule.elapsedTime
            if (it.value.scheduledFuture == null) {
                it.value.scheduledFuture =
                    it.value.executor.schedule(it.value.requestRunnable, delay, TimeUnit.MILLISECONDS)
            }
        }
    }

    private fun createRetrySchedule(
        mediationRequest: MediationRequest
    ): RetrySchedule2 {
        // The backoff comes from auto_request_backoff in the ad type's config, with
        // FallbackModeDefaults.backoff for other ad types or a missing key, and its values are
        // read as seconds.
        return RetrySchedule2(
            when (mediationRequest.adType) {
                Constants.AdType.INTERSTITIAL -> mediationConfig.sdkConfiguration.interstitialConfig()
                    .get("auto_request_backoff", FallbackModeDefaults.backoff)

                Constants.AdType.REWARDED -> mediationConfig.sdkConfiguration.rewardedConfig()
                    .get("auto_request_backoff", FallbackModeDefaults.backoff)

                Constants.AdType.BANNER -> mediationConfig.sdkConfiguration.bannerConfig()
                    .get("auto_request_backoff", FallbackModeDefaults.backoff)

                else -> FallbackModeDefaults.backoff
            },
            TimeUnit.SECONDS
        )
    }

    companion object {
        private fun isNotAutoRequest(placementId: Int, retryTask: RetryTask) =
            !retryTask.isAutoRequest()
    }
}
