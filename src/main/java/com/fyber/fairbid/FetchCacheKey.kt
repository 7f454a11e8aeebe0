/*
 * Cache key built from ad type, network instance id and optional placement id. Equality compares
 * all three, and hashCode is computed from the same three values, so equal keys always hash alike.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Constants

class FetchCacheKey(
    val adType: Constants.AdType,
    val networkInstanceId: String,
    val placementId: Int?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FetchCacheKey) return false

        if (adType != other.adType) return false
        if (networkInstanceId != other.networkInstanceId) return false
        if (placementId != other.placementId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = adType.hashCode() * 31
        result = HashCombiner.combine(networkInstanceId, result, 31)
        // A null placementId adds 0 and only equals another null one.
        return result + (placementId?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "FetchCacheKey(adType=$adType, networkInstanceId=$networkInstanceId, placementId=$placementId)"
    }
}
