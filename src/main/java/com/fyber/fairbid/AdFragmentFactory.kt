/*
 * Builds a FullScreenPlacementDetailsFragment whose argument bundle carries the placement name
 * and, only when adId is non-null, the ad unit id.
 */
package com.fyber.fairbid

import android.os.Bundle

internal object AdFragmentFactory {
    
    fun newInstance(placementName: String, adId: String?) : FullScreenPlacementDetailsFragment {
        return  FullScreenPlacementDetailsFragment().apply {
            arguments = Bundle().apply {
                putString("PLACEMENT_NAME",placementName)
                if (adId != null) {
                    putString("AD_UNIT_ID",adId)
                }
            }
        }
    }
}
