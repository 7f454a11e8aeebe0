package tech.jalvalor.cracklertbsdk.data

import androidx.annotation.Keep

/** What a loaded banner reports: the bid's price (CPM), the creative's size in dp and when the bid expires. */
@Keep
data class AdData(
    val cpm: Double,
    val width: Int,
    val height: Int,
    val expiryTime: Int?,
)
