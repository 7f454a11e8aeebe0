/*
 * Bundles a display outcome with the placement show and ad display it belongs to.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult

class ShowResult(
    val displayResult: DisplayResult,
    val placementShow: PlacementShow,
    val adDisplay: AdDisplay
)
