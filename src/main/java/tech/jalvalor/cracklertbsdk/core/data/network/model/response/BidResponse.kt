package tech.jalvalor.cracklertbsdk.core.data.network.model.response

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * The RTB server's answer to a bid request: the price and its currency, the ad markup and its partner, how long
 * the bid stays valid (seconds, none: the ad's default), the creative's size and type, and the tracking URLs.
 */
@Keep
@Serializable
data class BidResponse(
    val price: Double = 0.0,
    val cur: String = "USD",
    val adm: String = "",
    val demandPartner: String = "",
    val expiryTime: Int? = null,
    val creativeWidth: Int = 0,
    val creativeHeight: Int = 0,
    val creativeType: String = "",
    val impressionTracker: String = "",
    val clickTracker: String = "",
    val firstQuarterTracker: String = "",
    val secondQuarterTracker: String = "",
    val thirdQuarterTracker: String = "",
    val fourthQuarterTracker: String = "",
    val rewardedUrl: String = "",
    val viewabilityUrl: String = "",
    val logEnabled: Int = 0,
)

/** The serializer of [BidResponse], under the name the loaders use. */
val BidResponseSerializer = BidResponse.serializer()
