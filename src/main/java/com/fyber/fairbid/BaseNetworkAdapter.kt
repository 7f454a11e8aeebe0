/*
 * Declares a shared abstract base for network adapters that adds nothing of its own and exists
 * only to pass a fixed set of collaborators up to NetworkAdapter. Any concrete adapter extending
 * it gets the same sixteen dependencies, covering context and activity access, timing, fetch
 * results, image reporting, screen and device helpers, executors, location, listeners, placements,
 * on-screen tracking, user data and placement ids.
 */
package com.fyber.fairbid

import android.content.Context

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.DeviceUtils
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.LocationProvider
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler

import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

/**
 * Each constructor argument goes to NetworkAdapter unchanged and in the same order, so adding,
 * removing or reordering a parameter here must match the parent constructor's signature exactly.
 */
internal abstract class BaseNetworkAdapter(
    context: Context,
    activityProvider: ActivityProvider,
    clockHelper: Utils.ClockHelper,
    fetchResultFactory: FetchResult.Factory,
    adImageReporter: IAdImageReporter,
    screenUtils: ScreenUtils,
    executorService: ScheduledExecutorService,
    uiThreadExecutorService: ExecutorService,
    locationProvider: LocationProvider,
    genericUtils: Utils,
    deviceUtils: DeviceUtils,
    fairBidListenerHandler: FairBidListenerHandler,
    placementsHandler: IPlacementsHandler,
    onScreenAdTracker: OnScreenAdTracker,
    user: IUser,
    placementIdProvider: FetchCacheKeyPlacementIdProvider
) : NetworkAdapter(
    context, activityProvider, clockHelper, fetchResultFactory, adImageReporter, screenUtils,
    executorService, uiThreadExecutorService, locationProvider, genericUtils,
    deviceUtils, fairBidListenerHandler, placementsHandler,
    onScreenAdTracker, user, placementIdProvider
)
