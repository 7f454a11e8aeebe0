/*
 * Chooses the test suite fragment for a placement. Banners get an MREC fragment with the
 * placement's refresh interval, and all other ad types get a generic ad fragment. Each is given
 * the placement ID and the configuration's buyer ID, which is null when no configuration is
 * passed.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Constants

abstract class PlacementAdapterFactory {
    companion object {
        fun createPlacementAdapter(
            placement: AdUnitMatchRecord,
            configuration: AdUnitInfo?,
        ): TestSuitePlacementFragment {
            return when (placement.adType) {
                Constants.AdType.BANNER -> MrecFragmentFactory.createFragment(
                    placement.placementId,
                    configuration?.buyerId,
                    placement.refreshIntervalSeconds,
                )
                else -> AdFragmentFactory.newInstance(
                    placement.placementId,
                    configuration?.buyerId,
                )
            }
        }
    }
}
