package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult

/**
 * Helper class to group the data that's produced as a result of showing a placement ad.
 */
class ShowResultData(
        val displayResult: DisplayResult,
        val placementShow: PlacementShow,
        val adDisplay: AdDisplay
)
