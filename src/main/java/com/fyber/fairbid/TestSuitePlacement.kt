/*
 * Describes one test-suite placement, and idString holds the decimal ID text, computed once at
 * construction.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Constants

internal data class TestSuitePlacement(
    val name: String,
    val id: Int,
    val adType: Constants.AdType,
    val adUnits: List<AdapterPoolConstants.AdapterName>,
    val isMrec: Boolean
) {
    val idString = id.toString()
}
