/*
 * Looks up the request status layout's views and colors once, at construction, so later updates
 * reuse them without repeated findViewById calls.
 */
package com.fyber.fairbid

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.fyber.fairbid.sdk.R

class RequestStatusViewHolder(view: View) {
    /**
     * Each lookup is assigned to a non-null property, so a missing id makes construction throw a
     * NullPointerException.
     */
    val placementRequestStatus: View = view.findViewById(R.id.fb_placement_request_status)
    val auditGroup: View = view.findViewById(R.id.request_status_audit_group)
    val auditWaterfallStatus: TextView = view.findViewById(R.id.request_status_audit_waterfall_group)
    val auditWaterfallFinishIndicator: ImageView = view.findViewById(R.id.waterfall_auditing_finish_indicator)
    val auctionGroup: View = view.findViewById(R.id.request_status_auction_group)
    val auctionStatus: TextView = view.findViewById(R.id.request_status_auction)
    val auctionFinishIndicator: ImageView = view.findViewById(R.id.auction_finish_indicator)
    /**
     * Unlike the other two groups, the programmatic group's text and indicator are the loading-ad
     * fields below.
     */
    val programmaticGroup: View = view.findViewById(R.id.request_status_programmatic_group)
    val loadingAdStatus: TextView = view.findViewById(R.id.request_status_loading_ad)
    val loadingAdFinishIndicator: ImageView = view.findViewById(R.id.loading_ad_finish_indicator)
    /**
     * Both colors are resolved from resources at construction and are not refreshed later.
     */
    val whiteColor: Int = view.resources.getColor(android.R.color.white)
    val disabledTextColor: Int = view.resources.getColor(R.color.fb_ts_text_disabled)
}
