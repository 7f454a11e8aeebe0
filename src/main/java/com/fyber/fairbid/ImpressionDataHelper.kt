/*
 * Builds the ImpressionData for an ad being shown. A filled placement uses its network result,
 * with the pricing value only on request. A placement without fill gets a DefaultImpressionData
 * built from the placement type, this session's impression count for the ad type, the ad unit type
 * and the request id.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.session.UserSessionTracker

internal abstract class ImpressionDataHelper {

    companion object {
        /**
         * Creates the ImpressionData for the shown ad, with the network's pricing value only when requested.
         */
        @JvmStatic
        fun createImpressionData(
            adShowLifecycleEvent: PlacementShowAdRequest,
            userSessionTracker: UserSessionTracker,
            shouldIncludePricingValue: Boolean
        ): ImpressionData {
            val networkResult = adShowLifecycleEvent.placementShow.networkResult

            return if (networkResult != null) {
                if (shouldIncludePricingValue) {
                    ImpressionDataFactory.create(
                        networkResult,
                        networkResult.pricingValue,
                        userSessionTracker
                    )
                } else {
                    // When pricing is not to be included, 0.0 is passed in place of the network's
                    // pricing value.
                    ImpressionDataFactory.create(networkResult, 0.0, userSessionTracker)
                }
            } else {
                // No fill: build impression data without network details
                Logger.warn("BaseLifecycleEventConsumer - Impression Data will be incomplete since there is no fill for the placement you're trying to show")
                val adUnitType: String =
                    ((adShowLifecycleEvent.placementShow.placement) as PlacementAdContext).adUnitType.toString()
                val adType = adShowLifecycleEvent.adType

                DefaultImpressionData(
                    adType.placementType,
                    userSessionTracker.currentSession.impressionsFor(adType),
                    adUnitType,
                    adShowLifecycleEvent.mediationRequest.requestId,
                )
            }
        }
    }
}
