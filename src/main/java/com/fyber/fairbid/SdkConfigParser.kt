/*
 * Turns the config server's JSON reply into a FullConfig. parseSdkConfig first builds the SDK-wide
 * SdkConfiguration from sdk_configuration. It then builds per-network ad unit configs that fall
 * back to those SDK values, then adapter configurations, then top-level settings and placements.
 * An error_code in the reply skips placement parsing and is carried in the result.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration
import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration
import com.fyber.fairbid.sdk.placements.Placement
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object SdkConfigParser {
    @JvmStatic
    fun isNonNegative(integer: Int) = integer >= 0

    @JvmStatic
    @Throws(JSONException::class)
    fun parseSdkConfig(jsonResponse: JSONObject): FullConfig {
        // A missing sdk_configuration yields an empty object, so every section below receives a
        // null sub-object.
        val sdkObject = jsonResponse.optJSONObject("sdk_configuration") ?: JSONObject()
        val sdkConfig = SdkConfiguration()
        val userSessionsObject = sdkObject.optJSONObject("user_sessions")
        sdkConfig.put("user_sessions", UserSessionsConfig(userSessionsObject))

        val interstitialObject = sdkObject.optJSONObject("interstitial")
        sdkConfig.put("interstitial", AdTypeConfig(interstitialObject))

        val rewardedObject = sdkObject.optJSONObject("rewarded")
        sdkConfig.put("rewarded", AdTypeConfig(rewardedObject))

        val bannerObject = sdkObject.optJSONObject("banner")
        // The no-fill refresh limit is copied in after construction; without a banner object
        // nothing is added.
        val bannerConfig = BannerConfig(bannerObject).apply {
            if (bannerObject != null) {
                put("refresh_no_fill_limit", bannerObject.opt("refresh_no_fill_limit"))
            }
        }
        sdkConfig.put("banner", bannerConfig)

        val eventsConfig = sdkObject.optJSONObject("events")
        // enabled_events are written after disabled_events, so for an ID in both lists the later
        // put stores true. IDs become string keys, and a non-numeric entry becomes key "0" because
        // optInt defaults to 0.
        val eventsObject = AnalyticsEventConfiguration().apply {
            if (eventsConfig != null) {
                eventsConfig.opt("enabled")?.let {
                    put("enabled", it)
                }
                val disabledEvents = eventsConfig.optJSONArray("disabled_events")
                if (null != disabledEvents) {
                    for (i in 0 until disabledEvents.length()) {
                        put(disabledEvents.optInt(i).toString(), false)
                    }
                }
                val enabledEvents = eventsConfig.optJSONArray("enabled_events")
                if (null != enabledEvents) {
                    for (i in 0 until enabledEvents.length()) {
                        put(enabledEvents.optInt(i).toString(), true)
                    }
                }
            }
        }
        sdkConfig.put("events", eventsObject)

        // Stored only when the key is present; an absent key adds nothing.
        if (sdkObject.has("start_timeout")) {
            sdkConfig.put("start_timeout", sdkObject.optLong("start_timeout"))
        }

        val oneDtIdObject = sdkObject.optJSONObject("one_dt_id")
        sdkConfig.put("one_dt_id", OneDtIdConfig(oneDtIdObject))

        val networksArray: JSONArray? = jsonResponse.optJSONArray("networks")
        val networksConfiguration = NetworksConfiguration(sdkConfig)
        // Entries that are not objects, or that have an empty or missing name, are skipped.
        networksArray?.let {
            for (i in 0 until it.length()) {
                it.optJSONObject(i)?.apply {
                    val networkName = optString("name")
                    if (networkName.isNotEmpty()) {
                        val networkConfig =
                                optJSONObject("configuration")
                                        ?: JSONObject()
                        // Each network gets configs for the three ad types; a network without a
                        // configuration object parses three null sub-objects.
                        val networkAdUnitConfigs = NetworkAdUnitConfigs().apply {
                            // Add different configurations for each ad unit configuration
                            put(Constants.AdType.INTERSTITIAL.name,
                                    NetworkInstanceConfigParser.parse(networkConfig.optJSONObject(
                                            "interstitial")))

                            put(Constants.AdType.REWARDED.name,
                                    NetworkInstanceConfigParser.parse(networkConfig.optJSONObject(
                                            "rewarded")))

                            put(Constants.AdType.BANNER.name,
                                    NetworkInstanceConfigParser.parse(networkConfig.optJSONObject(
                                            "banner")))

                            if (networkConfig.has("start_timeout")) {
                                put("start_timeout", networkConfig.optLong("start_timeout"))
                            }

                            // The network-wide fallback to sdkConfig is set first, so it survives
                            // if a later per-ad-type link throws AnalyticsConfigException. In that
                            // case the remaining links are skipped and only a log line records it.
                            try {
                                defaultValueProvider = sdkConfig
                                get(Constants.AdType.INTERSTITIAL.name, defaultAdUnitConfig).defaultValueProvider =
                                        sdkConfig.interstitialConfig()
                                get(Constants.AdType.REWARDED.name, defaultAdUnitConfig).defaultValueProvider =
                                        sdkConfig.rewardedConfig()
                                get(Constants.AdType.BANNER.name, defaultAdUnitConfig).defaultValueProvider =
                                        sdkConfig.bannerConfig()
                            } catch (e: AnalyticsConfigException) {
                                Logger.format(
                                    "Network %s will not have fallback to SDK configurations",
                                    networkName
                                )
                            }
                        }
                        networksConfiguration.put(networkName, networkAdUnitConfigs)

                    }
                }
            }
        }

        // Set while mapping networks when an entry's canonical name matches Fyber Marketplace; it
        // decides whether a built-in config must be appended.
        var shouldAddFm = false
        // The networks array is parsed a second time into AdapterConfiguration objects. Failing
        // entries are logged and dropped by mapNotNull, so three entries where the second throws
        // give two configs.
        val genericAdapterConfigurations = networksArray?.let {
            (0 until it.length()).mapNotNull { idx ->
                try {
                    AdapterConfiguration(it.getJSONObject(idx)).also { configuration ->
                        if (Network.FYBERMARKETPLACE.canonicalName == configuration.canonicalName) {
                            shouldAddFm = true
                        }
                    }
                } catch (e: AdapterConfiguration.AdapterConfigurationError) {
                    Logger.error("AdapterConfiguration - Failed to load configuration for: ${it.optJSONObject(idx)}", e)
                    null
                } catch (e: JSONException) {
                    Logger.error("AdapterConfiguration - Failed to load configuration for: ${it.optJSONObject(idx)}", e)
                    null
                }
            }.run {
                // When no Fyber Marketplace entry was seen, one is appended from the built-in
                // JSON; if that also fails, the list is left as is. With no networks array at all,
                // the let is skipped and orEmpty gives an empty list, so no marketplace entry is
                // added.
                if (shouldAddFm) {
                    this
                } else {
                    this + (try {
                        listOf(AdapterConfiguration(AdapterConfiguration.fyberMarketplaceConfigJson))
                    } catch (e: AdapterConfiguration.AdapterConfigurationError) {
                        Logger.error("AdapterConfiguration - Cannot create ad-hoc Fyber Marketplace configuration for the adapter", e)
                        listOf<AdapterConfiguration>()
                    } catch (e: JSONException) {
                        Logger.error("AdapterConfiguration - Cannot create ad-hoc Fyber Marketplace configuration for the adapter", e)
                        listOf<AdapterConfiguration>()
                    })
                }
            }
        }.orEmpty()

        val exchangeData =
                Utils.createMapFromJsonObject(jsonResponse.optJSONObject("exchange_data"))
        // An empty or missing URL becomes null.
        val reportActiveUserUrl = jsonResponse.optString("report_active_user_url", "").ifEmpty { null }
        // When optIntIf yields null, the cooldown defaults to 3600 seconds. isNonNegative is
        // passed as its filter.
        val reportActiveCooldownInSec =
                jsonResponse.optIntIf("report_active_user_cooldown", this::isNonNegative)
                        ?: 3600
        val adTransparencyConfigurationsJson = jsonResponse.optJSONObject("ad_transparency_configuration")
        val adTransparencyConfiguration =
                try {
                    AdTransparencyConfiguration(adTransparencyConfigurationsJson)
                } catch (e: JSONException) {
                    // on any parsing error, yield the default config
                    AdTransparencyConfiguration.defaultConfig
                }
        // The test suite popup stays enabled unless the reply sets it explicitly to false.
        val testSuitePopupEnabled = jsonResponse.optBoolean("test_suite_popup_enabled", true)
        // error_message defaults to an empty string, but error_code is read with getInt. A
        // non-integer code therefore throws JSONException out of this method.
        val errorResponse = if (jsonResponse.has("error_code")) {
            val errorMessage = jsonResponse.optString("error_message", "")
            val errorCode = jsonResponse.getInt("error_code")
            ErrorConfiguration(errorCode, errorMessage)
        } else null
        // When an error is present, placements become an empty map, while the SDK and network
        // configs above are still returned.
        val placements = if (errorResponse == null) {
            Placement.parsePlacements(
                jsonResponse.optJSONArray("placements"),
                sdkConfig,
                networksConfiguration,
            )
        } else {
            emptyMap()
        }

        return FullConfig(
            sdkConfig,
            networksConfiguration,
            exchangeData,
            reportActiveUserUrl,
            reportActiveCooldownInSec,
            genericAdapterConfigurations,
            placements,
            adTransparencyConfiguration,
            testSuitePopupEnabled,
            errorResponse
        )
    }
}
