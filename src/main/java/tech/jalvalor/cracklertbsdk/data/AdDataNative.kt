package tech.jalvalor.cracklertbsdk.data

import androidx.annotation.Keep
import tech.jalvalor.cracklertbsdk.ads.NativeAdDataSource

/** What a loaded native ad reports: where its assets are read from, and the bid's price (CPM). */
@Keep
data class AdDataNative(
    val source: NativeAdDataSource,
    val price: Double,
)
