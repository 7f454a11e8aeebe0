/*
 * Creates a BannerPlacementDetailsFragment whose arguments bundle carries the placement name, an
 * optional ad unit id and whether it shows an MREC.
 */
package com.fyber.fairbid

import android.os.Bundle

internal object MrecFragmentFactory {
    fun createFragment(
        placementName: String,
        adUnitId: String?,
        isMrec: Boolean
    ): BannerPlacementDetailsFragment {
        val f = BannerPlacementDetailsFragment()
        val args = Bundle()
        args.putString("PLACEMENT_NAME", placementName)
        // The AD_UNIT_ID key is left out of the bundle entirely when the id is null.
        adUnitId?.also {
            args.putString("AD_UNIT_ID", adUnitId)
        }
        args.putBoolean("IS_MREC", isMrec)
        f.arguments = args
        return f
    }
}
