package tech.jalvalor.customadapter.extension

import android.content.Context

import androidx.annotation.Keep

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.CrackleAdController

/**
 * Shows the Crackle native ad of the given NativeAd in this NativeAdView, using the asset views
 * already set on this NativeAdView. Does nothing unless the ad was served through the Crackle
 * mediation adapter.
 *
 * @param context The context used to build the ad view
 * @param nativeAd The NativeAd containing the ad assets
 * @param layoutId The layout resource ID to use for the native ad view
 */
@Keep
fun NativeAdView.setCrackleNativeAd(
    context: Context,
    nativeAd: NativeAd,
    layoutId: Int
) {
    try {
        // Only ads served by the Crackle mediation adapter are handled. Other ads leave this view
        // untouched.
        if (nativeAd.responseInfo?.mediationAdapterClassName != "tech.jalvalor.customadapter.CrackleMediationAdapter") return

        val responseId = nativeAd.responseInfo?.responseId ?: ""

        // Create the CrackleNativeAdViewBinder with all IDs
        val viewBinder = CrackleNativeAdViewBinder.Builder(layoutId).apply {
            // Asset views that are not set on this NativeAdView are skipped, so the binder only
            // gets IDs for views that exist.
            headlineView?.let { setHeadlineTextViewId(it.id) }
            bodyView?.let { setBodyTextViewId(it.id) }
            advertiserView?.let { setAdvertiserTextViewId(it.id) }
            iconView?.let { setIconImageViewId(it.id) }
            callToActionView?.let { setCallToActionButtonId(it.id) }
            starRatingView?.let { setStarRatingContentViewGroupId(it.id) }
            mediaView?.let { setMediaContentViewGroupId(it.id) }
        }.build()

        // Build the Crackle native ad view
        val adView = CrackleGamNativeAdView.showNativeAd(
            context,
            responseId,
            viewBinder
        )

        // Remove existing views and add the Crackle ad view
        removeAllViews()
        // The old children are removed only after showNativeAd returns. If it throws, the existing
        // views stay in place.
        addView(adView)
    } catch (t: Throwable) {
        // Errors are reported and not thrown, so a failure leaves the view as it was.
        CrackleAdController.reportSspException(
            t.stackTraceToString().lines().asSequence().chunked(10).joinToString(separator = "\n"),
            "adapter=s3&av=1.1.6.0"
        )
    }
}
