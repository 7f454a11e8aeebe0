/*
 * Describes one placement, meaning its id, ad type, capping rules and ad units, and answers
 * fallback, capping and ad-unit questions about it. Ad-unit lookups return AdUnit.DUMMY_AD_UNIT
 * when the list is empty or has no match, so callers never get null. DUMMY_PLACEMENT plays the
 * same role for a placement that is not found.
 */
package com.fyber.fairbid.sdk.placements

import com.fyber.fairbid.AdUnit
import com.fyber.fairbid.CappingRule
import com.fyber.fairbid.ImpressionsStore
import com.fyber.fairbid.internal.Constants
import kotlin.jvm.JvmField

/**
 * [Placement] combines both Ad Format & Ad Units
 */
internal class Placement(
    name: String,
    val id: Int,
    val adType: Constants.AdType,
    private val cappingRules: List<CappingRule>,
    val adUnits: List<AdUnit>,
    private val fallbackToMediation: Boolean,
    val isMrec: Boolean,
    val allowSetFloorPrice: Boolean
) {
    /**
     * Strips leading and trailing characters at or below space, so "  main\n" becomes "main".
     */
    val name: String = name.trim { it <= ' ' }

    /**
     * Reads "exchange_fallback" from the first ad unit's configuration and defaults to false.
     */
    fun canFallbackToExchange(): Boolean {
        val adUnit = getDefaultAdUnit()
        return adUnit.configuration.get("exchange_fallback", false)
    }

    fun canFallbackToMediation(): Boolean = fallbackToMediation

    fun getAdUnitWithId(id: Int): AdUnit {
        return adUnits.firstOrNull { it.id == id } ?: AdUnit.DUMMY_AD_UNIT
    }

    fun getBannerRefreshInterval() = getDefaultAdUnit().bannerRefreshInterval

    fun getDefaultAdUnit(): AdUnit {
        return adUnits.firstOrNull() ?: AdUnit.DUMMY_AD_UNIT
    }

    /**
     * Stops at the first rule that reports this id as capped; with no rules the result is false.
     */
    fun isCapped(impressionsStore: ImpressionsStore): Boolean {
        cappingRules.forEach { rule ->
            if(rule.isCapped(id, impressionsStore)) return true
        }
        return false
    }

    override fun toString(): String {
        return "Placement{" +
                "name='" + name + '\''.toString() +
                ", id=" + id +
                ", adType=" + adType +
                ", cappingRules=" + cappingRules +
                ", adUnits=" + adUnits +
                ", mediationFallback=" + fallbackToMediation +
                ", bannerRefreshInterval=" + getBannerRefreshInterval() +
                '}'.toString()
    }

    companion object {
        /**
         * Empty placement
         * It's used to define when a Placement fails to be found
         */
        @JvmField
        val DUMMY_PLACEMENT = Placement(
            "",
            INVALID_ID,
            Constants.AdType.UNKNOWN,
            emptyList(),
            emptyList(),
            true,
            false,
            false
        )

        /**
         * It is a compile-time constant and is inlined, so DUMMY_PLACEMENT can use it even though
         * it is declared earlier.
         */
        const val INVALID_ID = -1
        const val JSON_KEY = "placements"
    }
}
