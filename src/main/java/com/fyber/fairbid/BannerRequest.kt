/*
 * An ad event of banner type carrying its screen position, request id and show-request model.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Constants

internal class BannerRequest(
    eventId: Int,
    val position: Int,
    val requestId: String,
    val networkModel: PlacementShowAdRequest
) : AdEvent(Constants.AdType.BANNER, eventId)
