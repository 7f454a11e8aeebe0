/*
 * Updates a banner placement details screen from banner callbacks. Request start shows the request
 * status and hides the no-fill view. A show reports the impression data and may reveal the MREC
 * overlay. An error schedules hiding of the auction summary. Each callback that changes the screen
 * first checks that the event's placement id matches the owner's current placement, so events for
 * other placements leave the screen alone.
 */
package com.fyber.fairbid

import android.view.View
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.internal.Logger

/**
 * Listener for banner events
 */
internal class BannerEventListener(
    private val owner: BannerPlacementDetailsFragment,
) : BannerListener {

    override fun onRequestStart(placementId: String, requestId: String) {
        if (owner.currentPlacement().idString == placementId) {
            with(owner) {
                placementRequestStatus.container.visibility = View.VISIBLE
                auctionNoFillContainer.visibility = View.GONE
            }
        }
    }

    override fun onLoad(placementId: String) {
        Logger.debug("TS - onLoad: $placementId")
    }

    override fun onShow(placementId: String, impressionData: ImpressionData) {
        Logger.debug("TS - onShow: $placementId")
        if (owner.currentPlacement().idString == placementId) {
            owner.showImpression(impressionData)
            // The overlay is made visible only when the owner is flagged as MREC.
            if (BannerPlacementDetailsFragment.isMrecFlag(owner)) {
                owner.mrecOverlay.visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(placementId: String) {
    }

    override fun onError(placementId: String, error: BannerError) {
        if (owner.currentPlacement().idString == placementId) {
            owner.hideAuctionSummaryDelayed()
        }
    }
}
