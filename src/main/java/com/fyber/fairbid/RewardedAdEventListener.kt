/*
 * Forwards rewarded placement events to the placement details screen. It acts only when the
 * event's placement id matches the id string of the screen's current placement. Show, click,
 * completion and show-failure events are ignored.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.rewarded.RewardedListener

class RewardedAdEventListener(
    val parent: FullScreenPlacementDetailsFragment
) : RewardedListener {

    override fun onAvailable(placementId: String) {
        // Availability calls the fragment's reportImpressionData; there is no separate
        // availability handler.
        if (parent.getPlacement().idString == placementId) {
            parent.reportImpressionData()
        }
    }

    override fun onUnavailable(placementId: String) {
        if (parent.getPlacement().idString == placementId) {
            parent.onPlacementUnavailable()
        }
    }

    override fun onShow(placementId: String, impressionData: ImpressionData) {
        // Not used
    }

    override fun onHide(placementId: String) {
        if (parent.getPlacement().idString == placementId) {
            parent.onPlacementHidden()
        }
    }

    override fun onRequestStart(placementId: String, requestId: String) {
        if (parent.getPlacement().idString == placementId) {
            parent.showPlacementRequestingState()
        }
    }

    override fun onClick(placementId: String) {
        // Not used
    }

    override fun onCompletion(placementId: String, completed: Boolean) {
        // Not used
    }

    override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
        // Not used
    }
}
