/*
 * Gathers device, app, user and ad-identifier values into a new map on each getParams call. Values
 * come from the injected helpers, the application context, Build and the marketplace bridge.
 * Several optional entries are left out, rather than stored, when their source yields nothing.
 */
package com.fyber.fairbid

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.fyber.fairbid.internal.TrackingIdUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge
import java.util.HashMap
import java.util.Locale

internal class FairBidDeviceInfo(
    context: Context,
    private val idUtils: IdUtils,
    private val userInfo: IUser,
    private val screenUtils: ScreenUtils,
    private val trackingIDsUtils: TrackingIdUtils,
    private val genericUtils: Utils,
    private val fairBidStartOptions: PrivacyConfig
) : DeviceParamsProvider {

    /**
     * Only the application context is kept, so the instance holds no reference to the Context it
     * was built with.
     */
    private val applicationContext: Context = context.applicationContext

    override fun getParams() = HashMap<String, Any?>().apply {
        if (genericUtils.isRunningOnAmazonDevice) {
            put("amazon_device_id", idUtils.amazonDeviceId.value)
        }
        put("module", "FairBid")
        // Read at call time, so each map reflects the flag's state when getParams runs.
        put("auto_requesting_enabled", fairBidStartOptions.isEnabled.get())
        put("app_id", fairBidStartOptions.sessionId)
        put("app_name", genericUtils.getAppNameInstance(applicationContext))
        put("app_version", ActivityUtils.getAppVersion(applicationContext))
        put("bundle_id", applicationContext.packageName)
        put("country_code", Utils.getCountryIso(applicationContext))
        put("device_model", Build.MODEL)
        put("device_type", if (screenUtils.isTablet) "tablet" else "phone")
        genericUtils.getLocaleInstance(applicationContext)?.language?.lowercase(Locale.US)
            ?.let { language -> put("language_code", language) }
        put("os_name", "android")
        put("os_version", Build.VERSION.RELEASE)
        put("renderer_version", MarketplaceBridge.getRendererVersion())
        put("sdk_version", "3.62.0")
        put("emulator", genericUtils.isEmulator)
        userInfo.rawUserId?.let { rawUserId ->
            put("user_id", rawUserId)
        }

        // Both identifier lookups pass 5000, and each block is skipped entirely when its lookup
        // returns null.
        idUtils.getAdvertisingIdInfo(5000)?.let { advertisingInfo ->
            advertisingInfo.advertisingId?.let {
                put("AAID", it)
            }

            // Inverted: a limit-ad-tracking value of true is reported as
            // advertising_tracking_enabled false.
            put("advertising_tracking_enabled", !advertisingInfo.isLimitAdTrackingEnabled)
        }

        idUtils.getAppSetIdInfo(5000)?.let { appSetIdInfo ->
            put("app_set_id", appSetIdInfo.id)

            val scope = appSetIdInfo.scope

            // TextUtils.isEmpty treats null and "" alike, so the scope key appears only with a
            // non-empty scope.
            if (!TextUtils.isEmpty(scope)) {
                put("app_set_id_scope", scope)
            }
        }

        put("install_id", trackingIDsUtils.getInstallId())
    }
}
