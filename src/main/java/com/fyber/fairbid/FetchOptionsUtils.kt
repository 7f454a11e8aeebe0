package com.fyber.fairbid

import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.sdk.placements.Placement

internal object FetchOptionsUtils {

    /**
     * Returns the [NetworkModel] specific for the given [FetchOptions]. If no match is found,
     * `null` is returned.
     * @param fetchOptions The given fetch options
     */
    fun findNetworkModel(fetchOptions: FetchOptions): NetworkModel? =
        fetchOptions.placement
            .takeIf { it != Placement.DUMMY_PLACEMENT }
            ?.adUnits
            ?.flatMap {
                // The dummy placement always gives null. Otherwise the first model across all ad
                // units that matches name, ad type and instance id wins, and later duplicates are
                // ignored.
                it.networkModels
            }?.firstOrNull { networkModel ->
                networkModel.name == fetchOptions.networkName
                        && networkModel.adType == fetchOptions.adType
                        && networkModel.instanceId == fetchOptions.networkInstanceId
        }

    /**
     * Returns the ad type name.
     * This function helps us to distinguish MREC banners from regular ones.
     */
    fun getAdTypeName(fetchOptions: FetchOptions): String {
        return when (fetchOptions.adType) {
            Constants.AdType.BANNER -> {
                // Only MREC banners report "MREC". Banners with no internal options or another
                // size fall back to the ad type's toString.
                if (fetchOptions.internalBannerOptions?.bannerSize == BannerSize.MREC) {
                    "MREC"
                } else {
                    fetchOptions.adType.toString()
                }
            }
            else -> fetchOptions.adType.toString()
        }
    }
}
