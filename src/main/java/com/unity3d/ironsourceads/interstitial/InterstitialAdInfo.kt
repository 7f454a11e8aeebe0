/*
 * Pairs an interstitial instance id with an ad id; as a plain class, equality is by reference.
 */
package com.unity3d.ironsourceads.interstitial

class InterstitialAdInfo(
    val instanceId: String,
    val adId: String
) {

    override fun toString(): String {
        return "[instanceId: '$instanceId', adId: '$adId']"
    }
}
