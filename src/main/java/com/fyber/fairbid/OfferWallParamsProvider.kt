/*
 * Collects the device, app, user and advertising-identifier parameters for Offer Wall requests
 * into a map. Most values come straight from the context, Build and the start options. The
 * advertising result and the placement key come from the fetch task, and each is waited on for up
 * to five seconds. Keys whose source is missing, such as user_id, language_code or AAID, are left
 * out of the map.
 */
package com.fyber.fairbid

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.fyber.fairbid.ads.OfferWall
import com.fyber.fairbid.ads.OfferWallStartOptions
import com.fyber.fairbid.internal.TrackingIdUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.utils.ScreenUtils
import java.util.Locale

internal class OfferWallParamsProvider(
    context: Context,
    private val idUtils: OfferWallFetchTask,
    private val screenUtils: ScreenUtils,
    private val trackingIDsUtils: TrackingIdUtils,
    private val genericUtils: Utils,
    private val startOptions: OfferWallStartOptions
) : DeviceParamsProvider {

    private val appContext = context.applicationContext

    override fun buildParams(): Map<String, Any?> {
        val params: MutableMap<String, Any?> = HashMap()

        // The Amazon device ID is added only when running on an Amazon device.
        if (genericUtils.isRunningOnAmazonDevice) {
            params["amazon_device_id"] = idUtils.amazonDeviceId.value
        }

        // The same value is reported as both renderer_version and sdk_version.
        val sdkVersion = "3.62.0"
        params["module"] = "Offer Wall"
        params["auto_requesting_enabled"] = false
        params["app_id"] = startOptions.appId
        params["uses_vc"] = startOptions.getUsesVc()
        params["app_name"] = Utils.getAppName(appContext)
        params["app_version"] = getAppVersion(appContext)
        params["bundle_id"] = appContext.packageName
        params["country_code"] = Utils.getCountryIso(appContext)
        params["device_model"] = Build.MODEL
        params["device_type"] = if (screenUtils.isTablet) "tablet" else "phone"

        // Lowercasing uses Locale.US so the language code does not change under locale-specific
        // case rules, such as the Turkish dotted I.
        Utils.getLocale(appContext)?.let { locale: Locale ->
            params["language_code"] = locale.language.lowercase(Locale.US)
        }

        params["os_name"] = "android"
        params["os_version"] = Build.VERSION.RELEASE
        params["renderer_version"] = sdkVersion
        params["sdk_version"] = sdkVersion
        params["emulator"] = genericUtils.isEmulator

        OfferWall.getUserId()?.let {
            params["user_id"] = it
        }

        // Blocks for up to 5000 ms, and with the app-set wait below a single call can take about
        // ten seconds. A null result omits both AAID and the tracking flag.
        idUtils.awaitFetchResult(5000L)?.let { result ->
            result.advertisingId?.let {
                params["AAID"] = it
            }
            // Tracking is reported as the inverse of trackingLimited.
            params["advertising_tracking_enabled"] = !result.trackingLimited
        }

        idUtils.awaitPlacementKey(5000L)?.let { key ->
            params["app_set_id"] = key.id
            // The scope is sent only when non-empty, while app_set_id is always sent once a key
            // arrives.
            key.scope.takeIf { !TextUtils.isEmpty(it) }?.let { scope ->
                params["app_set_id_scope"] = scope
            }
        }

        params["install_id"] = trackingIDsUtils.getInstallId()

        return params
    }
}
