/*
 * Supplies a fallback RemoteConfig built entirely in code, plus a helper that makes random
 * ten-character strings. createDefaultConfig needs no Context or stored data and builds a new
 * object on each call.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

object DefaultConfigs {
    /**
     * Bringing AppDataRepository into scope with with() lets its Context extension
     * dataStoreDelegate resolve on this Context.
     */
    private val Context.dataStore: DataStore<Preferences>
        get() = with(AppDataRepository) { this@dataStore.dataStoreDelegate }

    @JvmStatic
    fun createDefaultConfig(): RemoteConfig {
        // Only b is passed, so every other RemoteConfig parameter takes its default value.
        // Seventeen AdUnitInfo entries are built, and the last twelve all use the network name
        // DefaultBanner. Some keys repeat: the one ending BAN_0050_0320_1 appears under both B and
        // Unified, so the same key sits under two formats. Formats that take constructor arguments
        // are built with 0 values only so their label can be read.
        return RemoteConfig(
            b = listOf(
                AdUnitInfo(
                    adFormat = AdFormat2.AO.label,
                    network = "DefaultAppOpen",
                    key = "/YOUR_NETWORK_CODE/default/APO_9999_9999_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.I.label,
                    network = "DefaultInterstitial",
                    key = "/YOUR_NETWORK_CODE/default/INT_9999_9999_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.R.label,
                    network = "DefaultRewardedVideo",
                    key = "/YOUR_NETWORK_CODE/default/RWD_9999_9999_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.RI.label,
                    network = "DefaultRewardedInterstitial",
                    key = "/YOUR_NETWORK_CODE/default/RWI_9999_9999_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.NativeAd2.label,
                    network = "DefaultNative",
                    key = "/YOUR_NETWORK_CODE/default/NAT_0001_0001_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.B().label,
                    network = "DefaultBanner",
                    key = "/YOUR_NETWORK_CODE/default/BAN_0050_0320_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.LB().label,
                    network = "DefaultBanner",
                    key = "/YOUR_NETWORK_CODE/default/BAN_0100_0320_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.RB.label,
                    network = "DefaultBanner",
                    key = "/YOUR_NETWORK_CODE/default/BAN_0250_0300_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.LeB.label,
                    network = "DefaultBanner",
                    key = "/YOUR_NETWORK_CODE/default/BAN_0090_0728_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.AB(0).label,
                    network = "DefaultBanner",
                    key = "/YOUR_NETWORK_CODE/default/ADP_0001_0001_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.CB(0, 0).label,
                    network = "DefaultBanner",
                    key = "/YOUR_NETWORK_CODE/default/CUS_0001_0001_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.Unified().label,
                    network = "DefaultBanner",
                    key = "/YOUR_NETWORK_CODE/default/BAN_0050_0320_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.LU().label,
                    network = "DefaultBanner",
                    key = "/YOUR_NETWORK_CODE/default/BAN_0100_0320_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.RU.label,
                    network = "DefaultBanner",
                    key = "/YOUR_NETWORK_CODE/default/BAN_0250_0300_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.LeU.label,
                    network = "DefaultBanner",
                    key = "/YOUR_NETWORK_CODE/default/BAN_0090_0728_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.AU(0).label,
                    network = "DefaultBanner",
                    key = "/YOUR_NETWORK_CODE/default/ADP_0001_0001_1"
                ),
                AdUnitInfo(
                    adFormat = AdFormat2.CU(0, 0).label,
                    network = "DefaultBanner",
                    key = "/YOUR_NETWORK_CODE/default/CUS_0001_0001_1"
                )
            ),
        )
    }

    /**
     * Uses the default Random from kotlin.random, so output differs between runs and cannot be
     * reproduced from a seed.
     */
    @JvmStatic
    fun generateRandomString(): String {
        // Concatenating the three ranges gives a List<Char> of 26 + 26 + 10 = 62 entries, so
        // random() never sees an empty list.
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        // (1..10) fixes the length at ten; each map step picks one character independently, so
        // repeats are allowed and there are 62^10 possible results.
        return (1..10)
            .map { chars.random() }
            .joinToString("")
    }
}
