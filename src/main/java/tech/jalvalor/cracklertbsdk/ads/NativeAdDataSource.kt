package tech.jalvalor.cracklertbsdk.ads

import androidx.annotation.Keep

/** A loaded native ad's assets, read from the ad that parsed them. */
@Keep
class NativeAdDataSource(
    private val nativeAd: CrackleRtbNative,
)
