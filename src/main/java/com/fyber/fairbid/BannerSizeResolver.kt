package com.fyber.fairbid

import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.request.MediationRequest

class BannerSizeResolver(
    private val screenUtils: ScreenUtils,
    private val analyticsReporter: MediationEventReporter
) {

    /**
     * Will clamp given [height] to be below the maximal banner height allowed for the current device and given
     * [mediationRequest], reporting a cropped banner event when it does.
     * If the given [height] is below the max it is returned as is.
     */
    fun clampBannerHeightAndReport(
        height: Int,
        mediationRequest: MediationRequest,
        placementRequestResult: PlacementRequestResult
    ) = clampBannerHeight(height, mediationRequest).also { clampedHeight ->
        if (clampedHeight < height) {
            // Only computed when clamping happened, so nothing is reported for banners within the
            // limit.
            val initialHeightInDp = screenUtils.pxToDp(height)

            analyticsReporter.apply {
                val adType = mediationRequest.adType
                val placementId = mediationRequest.placementId
                val builder = eventFactory.createEvent(AnalyticsEventType.BANNER_CROPPED).run {
                    applyAutoRequestingFlag(adType, placementId)
                }

                builder.requestParams = MediationEventReporter.createRequestParams(mediationRequest)
                // Expects a DefaultPlacementRequestResult; any other PlacementRequestResult throws
                // ClassCastException here.
                val requestResult = placementRequestResult as DefaultPlacementRequestResult
                val networkResult = requestResult.networkResult
                builder.networkInfo = MediationEventReporter.createNetworkInfo(networkResult?.networkModel)
                builder.adHeadersInfo = MediationEventReporter.createAdHeadersInfo(requestResult.resolveAdResult())

                val extrasMap = builder.extras
                val ecpmValue = MediationEventReporter.extractEcpm(networkResult)
                extrasMap["ecpm"] = ecpmValue

                // Add User ID
                val userId = user.userId
                extrasMap["user_id"] = userId

                val fallbackConfig = requestResult.fallbackState
                // With no fallback state the event reports fallback as false, and fallback_name
                // and fallback_reason as null.
                val isFallback = fallbackConfig?.isFallback ?: false
                extrasMap["fallback"] = isFallback

                val fallbackName = fallbackConfig?.name
                extrasMap["fallback_name"] = fallbackName

                val reason = fallbackConfig?.reason?.value
                extrasMap["fallback_reason"] = reason

                // Add other banner-specific params
                val errorString = initialHeightInDp.toString()
                // error_message carries the original, unclamped height converted to dp, not the
                // clamped value.
                extrasMap["error_message"] = errorString

                EventSendHelper.send(blockingEventSender, builder, "event", builder, false)
            }
        }
    }

    /**
     * If given banner height is too big,
     * it'll be clamped to the max height allowed for banners, if given options are not adaptive.
     * If it is adaptive it is returned as is.
     */
    fun clampBannerHeight(bannerHeight: Int, mediationRequest: MediationRequest): Int {
        val internalBannerOptions = mediationRequest.internalBannerOptions

        // Without banner options the height is never clamped.
        if (internalBannerOptions != null) {
            val bannerSize = internalBannerOptions.bannerSize
            val isTablet = screenUtils.isTablet
            // Limits in dp: phones 50 for SMART and 250 for MREC, tablets 90 and 250.
            val maxBannerHeightResId = when {
                !isTablet -> when (bannerSize) {
                    BannerSize.SMART -> 50
                    BannerSize.MREC -> 250
                }
                else -> when (bannerSize) {
                    BannerSize.SMART -> 90
                    BannerSize.MREC -> 250
                }
            }

            val maxBannerHeight = screenUtils.dpToPx(maxBannerHeightResId)
            val adaptive = internalBannerOptions.isAdaptive

            // A height equal to the max returns the same value. A max of 0 or less disables
            // clamping. Example: a phone SMART limit of 50 dp that converts to 150 px turns a 200
            // px banner into 150, while a 120 px banner is kept.
            if (!adaptive && maxBannerHeight > 0 && bannerHeight >= maxBannerHeight) {
                return maxBannerHeight
            }
        }

        return bannerHeight
    }
}
