package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * One in-house ad of the in-house config (AppDataRepository.saveInHouseApiData): its id (a), the ad-unit prefix
 * it serves (b), its markup and tracking URLs (c-f), its impression limits (g, h), the time window it runs in
 * (i, j, epoch ms), its price (k) and its bid, impression and SSP keys (l-n).
 */
@Serializable
@Keep
data class BidInfo(
    val a: String = "",
    val b: String = "",
    val c: String = "",
    val d: String = "",
    val e: String = "",
    val f: String = "",
    val g: Int = -1,
    val h: Int = -1,
    val i: Long = 0L,
    val j: Long = 0L,
    val k: Double = 0.0,
    val l: String = "",
    val m: String = "",
    val n: String = "",
    val o: Int = 0
) {
    val adId: String get() = a
    val id: String get() = a
    val key: String get() = a

    /** The impression limit of this ad (rank) and the period it counts over (count). */
    val rank: Int get() = g
    val count: Int get() = h
    val maxImpressions: Int get() = g
    val windowSeconds: Int get() = h
    val adUnitId: String get() = b
    val sspAdUnitId: String get() = b
    val adMarkup: String get() = c
    val winUrl: String get() = d
    val lossUrl: String get() = e
    val billingUrl: String get() = f
    val price: Double get() = k
    val bidId: String get() = l
    val impressionId: String get() = m
    val sspKey: String get() = n

    /** The values handed to the in-house SSP with a load, in this order. */
    val firstParam: String get() = a
    val secondParam: String get() = c
    val thirdParam: String get() = d
    val fourthParam: String get() = e
    val fifthParam: String get() = f
    val sixthParam: String get() = l
    val bidData: String get() = firstParam
    val bidToken: String get() = secondParam
    val bidPayload: String get() = thirdParam
    val bidMarkup: String get() = fourthParam
    val bidExtra: String get() = fifthParam
    val bidParams: String get() = sixthParam
    val sspKey1: String get() = firstParam
    val sspKey2: String get() = secondParam
    val sspKey3: String get() = thirdParam
    val sspKey4: String get() = fourthParam
    val sspKey5: String get() = fifthParam
    val sspKey6: String get() = sixthParam
}
