package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * The in-house config (AppDataRepository.saveInHouseApiData): when it is next fetched (a, epoch ms), the
 * in-house ads (b) and when a fetch is forced (c, epoch ms).
 */
@Serializable
@Keep
data class FetchState(
    val a: Long = 0L,
    val b: List<BidInfo> = emptyList(),
    val c: Long = 0L
) {
    val nextFetchTime: Long get() = a
    val forceFetchTime: Long get() = c
    val lastFetchTime: Long get() = c
    val adInstances: List<BidInfo> get() = b
}
