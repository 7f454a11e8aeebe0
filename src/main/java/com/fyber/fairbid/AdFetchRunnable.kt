/*
 * A scheduled task, run on the given executor through the pausable base, that asks the mediation
 * manager to request this placement's ad again, but only while auto-request is still enabled for
 * the placement id.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.PausableRunnable
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.MediationManager
import java.util.concurrent.ScheduledExecutorService

internal class AdFetchRunnable(
    service: ScheduledExecutorService,
    private val placementController: AutoRequestController,
    private val adType: Constants.AdType,
    private val placementId: Int,
    private val mediationManager: MediationManager,
    private val fetchRequest: PlacementRequestResult,
    activityHolder: ActivityHolder
) : PausableRunnable(activityHolder, service) {
    override fun runTask() {
        if (placementController.isAutoRequestEnabled(placementId)) {
            // The cast expects the stored result to be a PlacementAdContext; any other type throws
            // ClassCastException here.
            mediationManager.requestAutomatically((fetchRequest as PlacementAdContext).mediationRequest)
        }
    }
}
