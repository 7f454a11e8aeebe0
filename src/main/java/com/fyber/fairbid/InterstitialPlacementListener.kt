/*
 * Filters interstitial callbacks down to the placement shown by the owning fragment. It compares
 * the callback's placement id string with the fragment's idString. Availability, unavailability,
 * request start and hide are forwarded to the fragment. Show, click and show failure are ignored.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.interstitial.InterstitialListener

internal class InterstitialPlacementListener(private val owner: FullScreenPlacementDetailsFragment) :
    InterstitialListener {

    override fun onAvailable(placementId: String) {
        // When the placement becomes available, impression data is reported rather than a state
        // change.
        if (owner.placementDetails().idString == placementId) {
            owner.reportImpressionData()
        }
    }

    override fun onUnavailable(placementId: String) {
        if (owner.placementDetails().idString == placementId) {
            owner.showPlacementUnavailableState()
        }
    }

    override fun onRequestStart(placementId: String, requestId: String) {
        if (owner.placementDetails().idString == placementId) {
            owner.showPlacementRequestingState()
        }
    }

    override fun onShow(placementId: String, impressionData: ImpressionData) {}
    override fun onClick(placementId: String) {}
    override fun onHide(placementId: String) {
        if (owner.placementDetails().idString == placementId) {
            owner.onPlacementHidden()
        }
    }

    override fun onShowFailure(placementId: String, impressionData: ImpressionData) {}
}
