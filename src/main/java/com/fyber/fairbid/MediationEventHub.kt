/*
 * Publishes display outcomes of mediation requests. Each sendDisplayEvent wraps the request,
 * result, resolved placement and freshness details in a DisplayableMediationResult and pushes it
 * through one shared EventStream. Listeners added through addEventListener receive it on the
 * executor they supply.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import java.util.concurrent.ScheduledThreadPoolExecutor

internal class MediationEventHub(
    private val mediationConfig: MediationConfig,
    private val placementsHandler: PlacementsHandler
) {
    private val eventStream: EventStream<DisplayableMediationResult> = EventStream.create()

    fun sendDisplayEvent(
        mediationRequest: MediationRequest,
        displayResult: DisplayResult,
        placementOverride: Placement?,
        freshnessDetails: PlacementRequestResult?
    ) {
        // An override wins. Otherwise the placement is looked up by the request's placementId once
        // the config is loaded, and DUMMY_PLACEMENT is used before that.
        val placement = placementOverride ?: if (mediationConfig.isLoaded) {
            placementsHandler.getPlacementForId(mediationRequest.placementId)
        } else {
            Placement.DUMMY_PLACEMENT
        }
        eventStream.sendEvent(
            DisplayableMediationResult(
                mediationRequest,
                displayResult,
                placement,
                freshnessDetails
            )
        )
    }

    fun addEventListener(
        listener: EventStream.EventListener<DisplayableMediationResult>,
        executor: ScheduledThreadPoolExecutor
    ) {
        eventStream.addListener(listener, executor)
    }
}
