/*
 * Loads one banner slot that Google may fill with either an Ad Manager banner view or a native ad,
 * and caches whichever arrives in AdController. The first requested format picks the request
 * builder, while all formats together supply the allowed banner sizes. A shared adId holder lets
 * the load callbacks and BannerAdListener2 agree on the cache key. Each load callback suffixes
 * that key with the current time, caches the view with a lifetime, routes paid events to
 * onRevenuePaid and reports the cpm. An exception while building or starting the load becomes a
 * failure callback.
 */
package tech.jalvalor.init

import tech.jalvalor.s3.GoogleAdManagerSsp
import tech.jalvalor.s14.AdMobVersionLogger
import tech.jalvalor.core_sdk.core.SdkCore
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal suspend fun (GoogleAdManagerSsp).loadBannerAdCoroutine(
    sizes: List<AdFormat2>,
    crackle: GoogleAdManagerSsp,
    cpm: Double,
    extras: Bundle,
    baseAdId: String,
    context: Context,
    placementId: String,
    listener: CrackleAdViewAdListener,
    ttl: Int,
    placementName: String,
    onRevenuePaid: (Double) -> Unit,
    onImpression: () -> Unit
) {
    try {
        // Only sizes[0] decides the request, so an empty list throws here and the catch turns that
        // into an internal error callback.
        val adRequest = when (sizes[0]) {
            is AdFormat2.B -> crackle.createAdRequest(cpm, extras, (sizes[0] as AdFormat2.B).placement)
            is AdFormat2.LB -> crackle.createAdRequest(cpm, extras, (sizes[0] as AdFormat2.LB).placement)
            is AdFormat2.AB -> crackle.createAdRequest(cpm, extras, (sizes[0] as AdFormat2.AB).placement)
            else -> crackle.buildAdRequest(cpm, extras)
        }

        // A mutable holder is used because the load callbacks replace the key after
        // BannerAdListener2 has already been given the holder.
        val adId = Ref.ObjectRef<String>()
        adId.element = baseAdId

        AdLoader.Builder(context, placementId)
            .forNativeAd { ad ->
                onNativeAdLoaded(
                    adId = adId,
                    context = context,
                    cpm = cpm,
                    sizes = sizes,
                    crackle = crackle,
                    publisherTTL = ttl,
                    placementName = placementName,
                    listener = listener,
                    onRevenuePaid = onRevenuePaid,
                    ad = ad
                )
            }
            .forAdManagerAdView({ managerAdView ->
                onManagerAdViewLoaded(
                    adId = adId,
                    cpm = cpm,
                    context = context,
                    publisherTTL = ttl,
                    placementName = placementName,
                    listener = listener,
                    crackle = crackle,
                    onRevenuePaid = onRevenuePaid,
                    sizes = sizes,
                    managerAdView = managerAdView
                )
            }, *sizes.flatMap { crackle.getBannerSizesStatic(it, context) }.toTypedArray())
            .withAdListener(
                BannerAdListener2(
                    listener = listener,
                    context = context,
                    adId = adId,
                    onImpression = onImpression
                )
            )
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
            .loadAd(adRequest)

    } catch (throwable: Throwable) {
        AdMobVersionLogger.appendVersionAndReport(StringBuilder("ssp=s3&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, throwable.stackTraceToString())
        // Unlike the failures later reported by BannerAdListener2, this one carries crackle's
        // internal error rather than a Google error code.
        listener.onAdFailedToLoad(crackle.internalError())
    }
}

/**
 * Converts the paid value from micros and passes it on, so 250_000 micros becomes 0.25.
 */
private fun reportBannerPaidEvent(
    onRevenuePaid: (Double) -> Unit,
    adValue: AdValue
) {
    val valueMicros = adValue.valueMicros / 1_000_000.0
    onRevenuePaid.invoke(valueMicros)
}

/**
 * Same conversion as reportBannerPaidEvent, used for native fills.
 */
private fun reportNativePaidEvent(
    onRevenuePaid: (Double) -> Unit,
    adValue: AdValue
) {
    val valueMicros = adValue.valueMicros / 1_000_000.0
    onRevenuePaid.invoke(valueMicros)
}

private fun onManagerAdViewLoaded(
    adId: Ref.ObjectRef<String>,
    cpm: Double,
    context: Context,
    publisherTTL: Int,
    placementName: String,
    listener: CrackleAdViewAdListener,
    crackle: GoogleAdManagerSsp,
    onRevenuePaid: (Double) -> Unit,
    sizes: List<AdFormat2>,
    managerAdView: AdManagerAdView
) {
    // A base key k becomes k_ followed by the millisecond clock value, and BannerAdListener2 later
    // removes the cache entry under this updated key.
    adId.element = "${adId.element}_${System.currentTimeMillis()}"

    val viewParent = managerAdView.parent
    // If the view is still attached, all of its parent's children are removed, which frees it to
    // be placed in another container.
    if (viewParent != null) {

        (viewParent as? ViewGroup)?.removeAllViews()
    }
    // A missing ad size falls back to 320 by 250 in the cached ad record.
    managerAdView.adSize.let { size ->
        val myAd = CrackleAd(
            cpm,
            size?.width ?: 320,
            size?.height ?: 250
        )
        managerAdView.responseInfo?.let { responseInfo ->
            AdController.initFromConfig(context, responseInfo.toString())
        }

        // A ttl of zero or less falls back to 55. The entry records the first requested format,
        // not necessarily the size actually served.
        AdController.cacheAd(
            context.applicationContext,
            crackle.name,
            sizes[0],
            listOf(managerAdView),
            if (publisherTTL > 0) publisherTTL else 55,
            placementName,
            myAd, adId.element
        )
    }
    managerAdView.setOnPaidEventListener { adValue ->
        reportBannerPaidEvent(onRevenuePaid, adValue)
    }
    listener.onAdLoaded(cpm)
}

/**
 * Wraps a native fill in a RelativeLayout sized like the requested format and caches that layout
 * in place of a banner view.
 */
private fun onNativeAdLoaded(
    adId: Ref.ObjectRef<String>,
    context: Context,
    cpm: Double,
    sizes: List<AdFormat2>,
    crackle: GoogleAdManagerSsp,
    publisherTTL: Int,
    placementName: String,
    listener: CrackleAdViewAdListener,
    onRevenuePaid: (Double) -> Unit,
    ad: NativeAd
) {
    adId.element = "${adId.element}_${System.currentTimeMillis()}"

    // The default container is 320 by 50 dp converted to pixels and centered, and its binder has
    // no body, rating or media slots.
    val parent = FrameLayout.LayoutParams(
        crackle.convertDpToPx(context, 320f), crackle.convertDpToPx(context, 50f)
    ).apply {
        gravity = Gravity.CENTER
    }
    val layout = RelativeLayout(context).apply {
        layoutParams = parent
    }
    var nativeStyle = CrackleNativeAdViewBinder.Builder(R.layout.b)
        .setHeadlineTextViewId(R.id.e)
        .setAdvertiserTextViewId(R.id.h)
        .setIconImageViewId(R.id.a)
        .setOptionsContentViewGroupId(R.id.f)
        .setCallToActionButtonId(R.id.d)
        .build()

    // The cached record starts at 320 by 50 and is resized below to match whichever layout is
    // chosen.
    val myAd = CrackleAd(
        cpm, 320, 50
    )

    // Only sizes[0] chooses the layout. LB grows the container to 320 by 100 and adds body and
    // star-rating slots. RB uses 300 by 250 and adds a media slot as well. Any other format keeps
    // the 320 by 50 default.
    when (sizes[0]) {
        is AdFormat2.LB -> {
            layout.layoutParams = FrameLayout.LayoutParams(
                crackle.convertDpToPx(context, 320f),
                crackle.convertDpToPx(context, 100f)
            ).apply {
                gravity = Gravity.CENTER
            }
            nativeStyle = CrackleNativeAdViewBinder.Builder(R.layout.c)
                .setHeadlineTextViewId(R.id.e)
                .setBodyTextViewId(R.id.c)
                .setAdvertiserTextViewId(R.id.h)
                .setIconImageViewId(R.id.a)
                .setStarRatingContentViewGroupId(R.id.g)
                .setOptionsContentViewGroupId(R.id.f)
                .setCallToActionButtonId(R.id.d)
                .build()
            myAd.height = 100
        }

        AdFormat2.RB -> {
            layout.layoutParams = FrameLayout.LayoutParams(
                crackle.convertDpToPx(context, 300f), crackle.convertDpToPx(context, 250f)
            ).apply {
                gravity = Gravity.CENTER
            }
            nativeStyle = CrackleNativeAdViewBinder.Builder(R.layout.d)
                .setHeadlineTextViewId(R.id.e)
                .setBodyTextViewId(R.id.c)
                .setAdvertiserTextViewId(R.id.h)
                .setIconImageViewId(R.id.a)
                .setMediaContentViewGroupId(R.id.b)
                .setStarRatingContentViewGroupId(R.id.g)
                .setOptionsContentViewGroupId(R.id.f)
                .setCallToActionButtonId(R.id.d)
                .build()
            myAd.width = 300
            myAd.height = 250
        }

        else -> {

        }
    }

    // The layout is cleared before the rendered native view is added, so it ends up with exactly
    // that one child.
    layout.removeAllViews()
    layout.addView(
        crackle.showNativeAd(
            context,
            crackle.createNativeAdStatic(ad, context), nativeStyle
        )
    )
    ad.responseInfo?.let { responseInfo ->
        AdController.initFromConfig(context, responseInfo.toString())
    }

    // The same ttl fallback of 55 applies as on the banner path, and what gets cached is the
    // wrapping layout, not the NativeAd.
    AdController.cacheAd(
        context.applicationContext,
        crackle.name,
        sizes[0],
        listOf(layout),
        if (publisherTTL > 0) publisherTTL else 55,
        placementName,
        myAd, adId.element
    )
    ad.setOnPaidEventListener { adValue ->
        reportNativePaidEvent(onRevenuePaid, adValue)
    }
    // The listener is told last, after the ad is cached and the paid listener is attached, in the
    // same order as the banner path.
    listener.onAdLoaded(cpm)
}
