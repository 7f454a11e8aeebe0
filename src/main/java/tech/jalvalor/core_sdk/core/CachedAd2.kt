package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import tech.jalvalor.core_sdk.CrackleAd

/**
 * One cached ad: the SSP that loaded it, its ad unit, the SSP's ad object, when it expires, its price and
 * size ([adUnit]), the in-house instance it came with (SSP "13" only) and the id it is removed by.
 */
@Keep
class CachedAd2(
    @JvmField val name: String,
    @JvmField val adUnitInfo: AdUnitInfo,
    @JvmField val ad: Any,
    @JvmField val expiresAt: Long,
    @JvmField val adUnit: CrackleAd,
    @JvmField val instance: BidInfo?,
    @JvmField val uniqueNameId: String
) {
    val sspName: String get() = name
    val id: String get() = name

    /** The in-house bid the ad was served for (SSP "13" only). */
    val bidInfo: BidInfo? get() = instance
    val targetData: BidInfo? get() = instance
    val trackingInfo: BidInfo? get() = instance
    val networkId: String get() = name
    val adUnitId: String get() = adUnitInfo.adUnitId
    val expiry: Long get() = expiresAt
    val bid: CrackleAd get() = adUnit
    val metadata: CrackleAd get() = adUnit
    val adResponse: CrackleAd get() = adUnit
    val adInfo: AdUnitInfo get() = adUnitInfo
    val adObject: Any get() = ad
    val ssp: String get() = name
    val bundle: String get() = uniqueNameId
    val adKey: String get() = uniqueNameId
    val adId: String get() = uniqueNameId
    val expiredTime: Long get() = expiresAt
    val price: Double get() = adUnit.eCpm
    val isExpired: Boolean get() = expiresAt < System.currentTimeMillis()
}
