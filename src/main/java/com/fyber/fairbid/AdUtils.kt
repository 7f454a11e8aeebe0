/*
 * Helpers for a Google Mobile Ads integration. They translate an AdError into a
 * DisplayResult.Error, derive an uppercase MD5 hex id from the device's Android ID, choose a
 * banner AdSize from the screen and the banner options, and fill a request Bundle.
 * putRequestParams chains the others: it writes the placement keys first, then, for non-MREC
 * banner options, asks getBannerAdSize for a size and stores its width and height.
 */
package com.fyber.fairbid

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object AdUtils {

    /**
     * Codes 0 to 4 map to fixed error types and messages. A null error makes e?.code null, so it
     * falls to the else branch with INTERNAL_ERROR and "Unknown", as does any other code.
     */
    fun toDisplayError(e: AdError?) = when (e?.code) {
        0 -> DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "Something happened internally", null)
        1 -> DisplayResult.Error(
            DisplayResult.ErrorType.AD_REUSED,
            "The ad has already been shown. Fullscreen ad objects are one-time use objects and can only be shown once. Instantiate and load a new fullscreen ad object to display a new ad",
            null
        )
        2 -> DisplayResult.Error(DisplayResult.ErrorType.NOT_READY, "The ad has not been successfully loaded", null)
        3 -> DisplayResult.Error(
            DisplayResult.ErrorType.APP_NOT_FOREGROUND,
            "The ad can not be shown when the app is not in foreground",
            null
        )
        4 -> DisplayResult.Error(DisplayResult.ErrorType.AD_EXPIRED, "There was an error on show", null)
        else -> DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "Unknown", null)
    }

    fun getHashedAndroidId(context: Context): String? {
        val androidId = context.contentResolver?.let {
            Settings.Secure.getString(it, Settings.Secure.ANDROID_ID)
        }

        // A missing Android ID, or a device name containing "generic", makes every such device
        // hash the same literal, so they all end up with one shared id.
        val deviceId = if (androidId == null || Build.DEVICE.contains("generic"))
            "emulator"
        else
            androidId

        var hashedId: String? = null
        var attempt = 0
        // retry once if MD5 is not available
        while (attempt < 2) {
            try {
                val digest = MessageDigest.getInstance("MD5")
                digest.update(deviceId.toByteArray())
                // BigInteger(1, ...) reads the 16 digest bytes as a positive number, and "%032X"
                // zero-pads it to 32 uppercase hex digits. A digest starting with a 0x00 byte
                // therefore still yields 32 characters instead of 30.
                hashedId = String.format(Locale.US, "%032X", BigInteger(1, digest.digest()))
            } catch (e: NoSuchAlgorithmException) {
                attempt++
                continue
            } catch (e: ArithmeticException) {
            }
            break
        }
        return hashedId
    }

    fun getBannerAdSize(
        context: Context,
        screenUtils: ScreenUtils,
        internalBannerOptions: InternalBannerOptions?
    ): AdSize {
        // MREC is returned before any width math, whatever the adaptive flag says.
        if (internalBannerOptions?.bannerSize == BannerSize.MREC)
            return AdSize.MEDIUM_RECTANGLE

        val screenDensity = screenUtils.screenDensity
        // Dividing pixels by density gives a width in dp, not pixels, despite the name; for
        // example, 1080 px at density 2.625 gives 411.
        val screenWidthPixels = (screenUtils.screenWidth / screenDensity).toInt()

        // Adaptive banners use the container's width, converted the same way, when a container is
        // set, and the full screen width otherwise. Null or non-adaptive options get a fixed
        // leaderboard on tablets and a standard banner elsewhere.
        return if (internalBannerOptions != null && internalBannerOptions.isAdaptive) {
            when (val container = internalBannerOptions.container) {
                null -> AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, screenWidthPixels)
                else -> AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (container.width / screenDensity).toInt())
            }
        } else
            if (screenUtils.isTablet) AdSize.LEADERBOARD else AdSize.BANNER
    }

    fun putPlacementInfo(
        baseBundle: Bundle,
        placementRequestKey: Pair<Boolean, String?>?,
        isQueryInfoRender: Boolean
    ) {
        // The placement keys are written only when the pair is present and its first element is
        // true. The id itself may be null and is stored as given.
        placementRequestKey?.let { (shouldMapRequestId, placementReqId) ->
            if (shouldMapRequestId) {
                baseBundle.putString("placement_req_id", placementReqId)
                baseBundle.putBoolean("is_hybrid_setup", true)
            }
        }

        // This key does not depend on the placement pair.
        if (isQueryInfoRender) {
            baseBundle.putString("query_info_type", "requester_type_2")
        }
    }

    fun putRequestParams(
        baseBundle: Bundle,
        internalBannerOptions: InternalBannerOptions?,
        context: Context,
        screenUtils: ScreenUtils,
        placementRequestKey: Pair<Boolean, String?>?,
        isQueryInfoRender: Boolean
    ) {
        putPlacementInfo(baseBundle, placementRequestKey, isQueryInfoRender)
        // MREC and null options write no size keys, so getBannerAdSize's MREC branch is never
        // reached from here. Non-adaptive options still write the fixed banner's dimensions, for
        // example 320 by 50.
        if (internalBannerOptions != null && internalBannerOptions.bannerSize != BannerSize.MREC) {
            val adSize = getBannerAdSize(context, screenUtils, internalBannerOptions)
            Logger.debug("Requesting an ad with size: $adSize")
            baseBundle.putInt("adaptive_banner_w", adSize.width)
            baseBundle.putInt("adaptive_banner_h", adSize.height)
        }
    }
}
