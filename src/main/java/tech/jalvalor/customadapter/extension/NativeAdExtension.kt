/*
 * Destroys the Crackle native ad keyed by a NativeAd's response ID; any throwable is reported to
 * the controller rather than rethrown.
 */
package tech.jalvalor.customadapter.extension

import androidx.annotation.Keep

import com.google.android.gms.ads.nativead.NativeAd

import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView
import tech.jalvalor.core_sdk.core.CrackleAdController

/**
 * Destroys the Crackle native ad associated with the given NativeAd.
 */
@Keep
fun NativeAd.destroyCrackleAd() {
    try {
        // Without response info or a response ID, an empty string is still passed to the destroy
        // call.
        val adId = responseInfo?.responseId ?: ""
        CrackleGamNativeAdView.destroyNativeAd(adId)
    } catch (t: Throwable) {
        CrackleAdController.reportSspException(
            t.stackTraceToString().lines().asSequence().chunked(10).joinToString(separator = "\n"),
            "adapter=s3&av=1.1.6.0"
        )
    }
}
