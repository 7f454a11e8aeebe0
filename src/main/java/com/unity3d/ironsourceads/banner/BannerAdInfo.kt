/*
 * Holds an instance id and ad id for a banner; as a data class, equality compares both values.
 */
package com.unity3d.ironsourceads.banner

data class BannerAdInfo(
    val instanceId: String,
    val adId: String
) {

    override fun toString(): String {
        return "[instanceId: '$instanceId', adId: '$adId']"
    }
}
