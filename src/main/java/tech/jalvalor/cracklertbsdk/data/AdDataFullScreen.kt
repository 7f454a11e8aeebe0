package tech.jalvalor.cracklertbsdk.data

import androidx.annotation.Keep

/** What a loaded interstitial or rewarded ad reports: the bid's price (CPM) and its currency. */
@Keep
data class AdDataFullScreen(
    val cpm: Double,
    val currency: String,
)
