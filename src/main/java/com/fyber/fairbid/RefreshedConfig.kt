/*
 * Holds a refreshed configuration: exchange data, an optional active-user report URL, the
 * placements and the ad transparency settings. Equality and hashing are by value over all four
 * fields, so maps are compared by their contents.
 */
package com.fyber.fairbid

import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration

@Suppress("MemberVisibilityCanBePrivate")
class RefreshedConfig(
    val exchangeData: Map<*, *>,
    val reportActiveUserUrl: String?,
    val placements: Map<*, *>,
    val adTransparencyConfiguration: AdTransparencyConfiguration
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RefreshedConfig) {
            return false
        }
        if (exchangeData != other.exchangeData) {
            return false
        }
        if (reportActiveUserUrl != other.reportActiveUserUrl) {
            return false
        }
        if (placements != other.placements) {
            return false
        }
        if (adTransparencyConfiguration != other.adTransparencyConfiguration) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = exchangeData.hashCode()
        // A null URL contributes 0 to the hash. For example, with an exchange hash of 2 and a null
        // URL, the running value becomes 2 * 31 + 0 = 62.
        result = 31 * result + (reportActiveUserUrl?.hashCode() ?: 0)
        result = 31 * result + placements.hashCode()
        result = 31 * result + adTransparencyConfiguration.hashCode()
        return result
    }

    override fun toString(): String {
        return "RefreshedConfig(exchangeData=$exchangeData, reportActiveUserUrl=$reportActiveUserUrl, placements=$placements, adTransparencyConfiguration=$adTransparencyConfiguration)"
    }
}
