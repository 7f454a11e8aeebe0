/*
 * Turns a JSON array of placements into a map keyed by placement id, building each placement's ad
 * units and each ad unit's waterfall of network models. Entries that are not JSON objects are
 * skipped at every level, and a null array yields an empty map. Ad unit defaults come from the SDK
 * configuration for the placement's ad type, and instance defaults come from the networks
 * configuration for that network and ad type; a failure to attach either is logged, not thrown.
 * Waterfall entries are classified as programmatic, externally started or traditional, and only
 * traditional ones keep their cpm, predicted eCPM and eCPM override and get a position.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.sdk.placements.Placement
import org.json.JSONArray
import kotlin.math.max

object PlacementParser {
    fun parsePlacements(
        json: JSONArray?,
        sdkConfigs: SdkConfiguration,
        networksConfig: NetworksConfiguration
    ): Map<Int, Placement> {
        if (json == null) {
            return emptyMap()
        }

        // Keyed by placement id, so a later entry with the same id replaces an earlier one; a
        // missing id reads as 0 through optInt.
        val placements = hashMapOf<Int, Placement>()
        for (i in 0 until json.length()) {
            // optJSONObject gives null for entries that are not objects, and those entries are
            // skipped instead of failing the whole parse.
            val placementObject = json.optJSONObject(i) ?: continue
            val placementName = placementObject.optString("name")
            val placementId = placementObject.optInt("id")
            val adType = Constants.AdType.fromPlacementType(placementObject.optString("type"))
            val isMrec = placementObject.optBoolean("mrec")
            // Each level passes its own second argument to FrequencyLimitParser: 0 for the
            // placement, 1 for ad units and 2 for waterfall entries.
            val placementFrequencyLimits = FrequencyLimitParser.parse(
                placementObject.optJSONArray("frequency_limits"),
                0
            )

            val adUnits = placementObject.optJSONArray("ad_units")
            // Because this when is used as an expression without an else, it must cover every
            // AdType, and a new ad type will not compile until it gets a branch here.
            val placementConfiguration = when (adType) {
                Constants.AdType.INTERSTITIAL -> sdkConfigs.interstitialConfiguration
                Constants.AdType.REWARDED -> sdkConfigs.rewardedConfiguration
                Constants.AdType.BANNER -> sdkConfigs.bannerConfiguration

                // unknown ad types use the interstitial configuration
                Constants.AdType.UNKNOWN -> sdkConfigs.interstitialConfiguration
            }

            val parsedAdUnits = if (adUnits == null) {
                emptyList<AdUnit>()
            } else {
                mutableListOf<AdUnit>().apply {
                    for (j in 0 until adUnits.length()) {
                        val adUnitObject = adUnits.optJSONObject(j) ?: continue
                        val adUnitName = adUnitObject.optString("name")
                        val adUnitId = adUnitObject.optInt("id")

                        val refresh = adUnitObject.optJSONObject("refresh")
                        // The interval is only used when the refresh object has an interval key,
                        // and it is raised to at least 5. For example, 3 becomes 5 and 30 stays
                        // 30, and a non-numeric value reads as 0 and becomes 5. With no refresh
                        // object or no interval key the value is -1.
                        val refreshInterval = if (refresh?.has("interval") == true) {
                            max(refresh.optInt("interval"), 5)
                        } else {
                            -1
                        }

                        // Raw values are stored as opt returns them, so an absent key passes null
                        // to put; only the two fallback modes are converted first, by
                        // parseRequestMode and parseShowMode.
                        val configDefaults = AdUnitConfigDefaults().apply {
                            put("tta", adUnitObject.opt("tta"))
                            put("fill_cooldown_time",
                                adUnitObject.opt("fill_cooldown_time"))
                            put("auction_request_timeout",
                                adUnitObject.opt("auction_request_timeout"))
                            put("exchange_load_timeout",
                                adUnitObject.opt("exchange_load_timeout"))
                            put("fallback_mode_on_request",
                                parseRequestMode(
                                    adUnitObject.optString("fallback_mode_on_request")
                                ))
                            put("fallback_mode_on_show", parseShowMode(
                                adUnitObject.optString("fallback_mode_on_show")
                            ))
                            put("exchange_fallback",
                                adUnitObject.optBooleanStrict("exchange_fallback"))
                            // NaN serves as the missing marker, so an absent or non-numeric
                            // threshold is stored as null rather than as a number.
                            put("fallback_threshold_on_request",
                                adUnitObject.optDouble("fallback_threshold_on_request", Double.NaN).let {
                                    if(it.isNaN()) null else it
                                })
                        }

                        // A failure here only logs an error, and the ad unit is still built, just
                        // without the placement-level defaults behind configDefaults.
                        val thresholdDefault = runCatching {
                            configDefaults.setDefaultValueProvider(placementConfiguration)
                        }

                        if (thresholdDefault.isFailure) {
                            Logger.error("Default values for this adunit will not be provided by the global configurations object")
                        }

                        val adUnitFrequencyLimits = FrequencyLimitParser.parse(
                            adUnitObject.optJSONArray("frequency_limits"),
                            1
                        )

                        val waterfall = adUnitObject.optJSONArray("waterfall")
                        val adUnitNetworkModels = if (waterfall == null) {
                            emptyList<NetworkModel>()
                        } else {
                            // Counts only traditional entries, so their positions start at 1 and
                            // skip the other kinds. For example, a waterfall of traditional,
                            // programmatic, traditional gives positions 1, 0 and 2.
                            var adUnitTraditionalNetworkPosition = 0
                            mutableListOf<NetworkModel>().apply {
                                for (j in 0 until waterfall.length()) {
                                    val networkObject = waterfall.optJSONObject(j) ?: continue
                                    val networkName = networkObject.optString("network")
                                    val networkInstanceId = networkObject.optInt("id")
                                    val networkPlacementId = networkObject.optString("placement_id")

                                    val isProgrammaticDemand =
                                        networkObject.optBoolean("programmatic")
                                    // cpm becomes the traditional model's ecpm, while
                                    // pricing_value is kept for every kind of entry; both default
                                    // to 0.0 when absent.
                                    val initialPricingValue =
                                        networkObject.optDouble("cpm", 0.0)
                                    val pricingValue =
                                        networkObject.optDouble("pricing_value", 0.0)

                                    val networkFrequencyLimits = FrequencyLimitParser.parse(
                                        networkObject.optJSONArray("frequency_limits"),
                                        2
                                    )

                                    val instanceData = networkObject.optJSONObject("instance_data")

                                    // predicted_ecpm and ecpm_override each fall back to 0.0 when
                                    // instance_data is missing or lacks the key, and they are only
                                    // used by traditional entries.
                                    val predictedEcpm = instanceData.let {
                                        if(it != null) {
                                            instanceData?.optDouble("predicted_ecpm", 0.0) ?: 0.0
                                        } else {
                                            0.0
                                        }
                                    }

                                    val ecpmOverride = instanceData.let {
                                        if(it != null) {
                                            instanceData?.optDouble("ecpm_override", 0.0) ?: 0.0
                                        } else {
                                            0.0
                                        }
                                    }

                                    // Copies every key of instance_data into a map with its raw
                                    // value, and missing instance_data gives an empty map.
                                    val instanceDataParsed = networkObject.optJSONObject("instance_data")?.let { instanceData ->
                                        instanceData.keys().asSequence().associateWith { key -> instanceData.opt(key) }
                                    } ?: emptyMap()

                                    val networkInstanceParsed = NetworkInstanceConfigParser.parse(networkObject)

                                    // the network's configuration for this ad type provides the instance's defaults
                                    runCatching {
                                        // The lookup goes by network name and then by ad type
                                        // name, each falling back to the default value of the
                                        // configuration it is looked up in. Any exception is only
                                        // logged, and the instance is left without defaults.
                                        val networkConfig = networksConfig.get(
                                            networkName, networksConfig.defaultValue
                                        )

                                        val networkSpecificAdUnitConfigs =
                                            networkConfig.get(adType.name, networkConfig.defaultValue)

                                        networkInstanceParsed.setDefaultValueProvider(
                                            networkSpecificAdUnitConfigs
                                        )
                                    }.onFailure {
                                        Logger.format(
                                            "Default values for this network model - %s instance %s -  will not be provided by the ad unit configurations object",
                                            networkName, networkPlacementId
                                        )
                                    }

                                    when {
                                        // Order matters here: the programmatic flag is checked
                                        // before membership in
                                        // ExternallyStartedAdapters.networkNames, so a
                                        // programmatic entry from such a network still becomes
                                        // PROGRAMMATIC_MEDIATION.
                                        isProgrammaticDemand -> {
                                            add(
                                                NetworkModel(
                                                    networkName = networkName,
                                                    instanceId = networkInstanceId,
                                                    adType = adType,
                                                    network = NetworkType.PROGRAMMATIC_MEDIATION,
                                                    adUnitId = adUnitId,
                                                    networkInstanceId = networkPlacementId,
                                                    frequencyLimits = networkFrequencyLimits,
                                                    instanceData = instanceDataParsed,
                                                    ecpm = 0.0,
                                                    pricingValue = pricingValue,
                                                    predictedEcpm = 0.0,
                                                    ecpmOverride = 0.0,
                                                    config = networkInstanceParsed,
                                                    0
                                                )
                                            )
                                        }
                                        // Externally started networks get the same zeroed ecpm,
                                        // predicted eCPM and override and position 0 as
                                        // programmatic entries, but with the NON_TRADITIONAL type.
                                        networkName in ExternallyStartedAdapters.networkNames -> {
                                            add(
                                                NetworkModel(
                                                    networkName = networkName,
                                                    instanceId = networkInstanceId,
                                                    adType = adType,
                                                    network = NetworkType.NON_TRADITIONAL,
                                                    adUnitId = adUnitId,
                                                    networkInstanceId = networkPlacementId,
                                                    frequencyLimits = networkFrequencyLimits,
                                                    instanceData = instanceDataParsed,
                                                    ecpm = 0.0,
                                                    pricingValue = pricingValue,
                                                    predictedEcpm = 0.0,
                                                    ecpmOverride = 0.0,
                                                    config = networkInstanceParsed,
                                                    0
                                                )
                                            )
                                        }
                                        else -> {
                                            // The counter is incremented before use, so the first
                                            // traditional entry gets position 1.
                                            adUnitTraditionalNetworkPosition++

                                            add(
                                                NetworkModel(
                                                    networkName = networkName,
                                                    instanceId = networkInstanceId,
                                                    adType = adType,
                                                    network = NetworkType.TRADITIONAL_MEDIATION,
                                                    adUnitId = adUnitId,
                                                    networkInstanceId = networkPlacementId,
                                                    frequencyLimits = networkFrequencyLimits,
                                                    instanceData = instanceDataParsed,
                                                    ecpm = initialPricingValue,
                                                    pricingValue = pricingValue,
                                                    predictedEcpm = predictedEcpm,
                                                    ecpmOverride = ecpmOverride,
                                                    config = networkInstanceParsed,
                                                    adUnitTraditionalNetworkPosition
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        // optString gives an empty string when the key is absent, and exchange_url
                        // keeps it as is, whereas fallback_url below turns an empty value into
                        // null.
                        val exchangeUrl = adUnitObject.optString("exchange_url")

                        val autoRequestSetting =
                            adUnitObject.optBooleanStrict("auto_request").fromBoolean()

                        val fastFirstRequest = adUnitObject.optBoolean("fast_first_request", false)

                        val fallbackUrl = adUnitObject.optString("fallback_url").takeIf { it.isNotEmpty() }

                        this.add(
                            AdUnit(
                                name = adUnitName,
                                id = adUnitId,
                                frequencyLimits = adUnitFrequencyLimits,
                                waterfall = adUnitNetworkModels,
                                exchangeUrl = exchangeUrl,
                                configDefaults = configDefaults,
                                autoRequest = autoRequestSetting,
                                refreshInterval = refreshInterval,
                                fastFirstRequest = fastFirstRequest,
                                fallbackUrl = fallbackUrl
                            )
                        )
                    }
                }
            }

            // When the keys are absent, mediation fallback defaults to allowed and floor price
            // setting defaults to not allowed.
            val mediationFallback = placementObject.optBoolean("mediation_fallback", true)

            val allowSetFloorPrice = placementObject.optBoolean("allow_set_floor_price", false)

            placements[placementId] = Placement(
                name = placementName,
                id = placementId,
                adType = adType,
                frequencyLimits = placementFrequencyLimits,
                adUnits = parsedAdUnits,
                isMediationFallbackAllowed = mediationFallback,
                isMrec = isMrec,
                isFloorPriceAllowed = allowSetFloorPrice
            )
        }

        return placements
    }
}
