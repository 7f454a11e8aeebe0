/*
 * Abstract base for display adapters that passes the ad display, activity provider and scheduled
 * executor straight to BaseCachedAd and adds CachedAd4.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ActivityProvider
import java.util.concurrent.ScheduledExecutorService

abstract class AbstractDisplayAdapter(
    adDisplay: AdDisplay,
    activityProvider: ActivityProvider,
    executorService: ScheduledExecutorService
) : BaseCachedAd(
    adDisplay, activityProvider, executorService
), CachedAd4
