/*
 * Loads a banner slot with one AdLoader that accepts either a native ad or an ad manager banner,
 * whichever is served. A native ad is rendered into a fixed-size container whose size and layout
 * depend on the first requested format, while a banner view is used as it is. Either one is cached
 * through SdkCore.cacheAd and then reported as loaded. A shared id string links the cached entry
 * to the impression callback, which removes it. Exceptions while building or starting the load
 * become an internal load failure.
 */
package tech.jalvalor.s14

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdOptions
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal fun GoogleMobileAdsSsp.loadBannerAd(
    adTypes: List<AdFormat2>,
    context: Context,
    price: Double,
    extras: Bundle,
    randomId: String,
    adListener: CrackleAdViewAdListener,
    adUnitId: String,
    ttl: Int,
    bannerName: String,
    paidEventListenerCallback: (Double) -> Unit,
    adImpression: () -> Unit,
) {
    runCatching {
        // Only the first format shapes the request: B, LB and AB pass their p value, and others
        // build without one. An empty adTypes list throws here and ends in onFailure.
        val adRequest = when (val block = adTypes[0]) {
            is AdFormat2.B -> buildAdRequestWith(price, extras, block.p)
            is AdFormat2.LB -> buildAdRequestWith(price, extras, block.p)
            is AdFormat2.AB -> buildAdRequestWith(price, extras, block.p)
            else -> buildAdRequestWith(price, extras)
        }

        // Both load callbacks and onAdImpression capture this, so with randomId "abc" the load
        // makes it "abc_" plus the current millis, and the impression removes that same id.
        var cachedRandomId = randomId
        AdLoader.Builder(context, adUnitId)
            .forNativeAd { nativeAd ->
                cachedRandomId += "_${System.currentTimeMillis()}"

                // The default container is 320x50 dp and centered, and the format switch below may
                // resize it.
                val internalId = RelativeLayout(context)
                internalId.layoutParams = FrameLayout.LayoutParams(dpToPixels(context, 320f), dpToPixels(context, 50f)).apply {
                    gravity = Gravity.CENTER
                }
                // Starts at 320x50 to match the default container, then changes below so the
                // recorded size follows the chosen layout.
                val adAddress = CrackleAd(price, 320, 50)

                var nativeAdViewBinder = CrackleNativeAdViewBinder.Builder(R.layout.b)
                    .setHeadlineTextViewId(R.id.e)
                    .setAdvertiserTextViewId(R.id.h)
                    .setIconImageViewId(R.id.a)
                    .setOptionsContentViewGroupId(R.id.f)
                    .setCallToActionButtonId(R.id.d)
                    .build()

                // LB switches to 320x100 with body and star rating, and RB switches to 300x250
                // with a media view. Any other format keeps the 320x50 layout and binder.
                when (adTypes[0]) {
                    is AdFormat2.LB -> {
                        internalId.layoutParams = FrameLayout.LayoutParams(dpToPixels(context, 320f), dpToPixels(context, 100f)).apply {
                            gravity = Gravity.CENTER
                        }
                        adAddress.height = 100

                        nativeAdViewBinder = CrackleNativeAdViewBinder.Builder(R.layout.c)
                            .setHeadlineTextViewId(R.id.e)
                            .setBodyTextViewId(R.id.c)
                            .setAdvertiserTextViewId(R.id.h)
                            .setIconImageViewId(R.id.a)
                            .setStarRatingContentViewGroupId(R.id.g)
                            .setOptionsContentViewGroupId(R.id.f)
                            .setCallToActionButtonId(R.id.d)
                            .build()
                    }

                    AdFormat2.RB -> {
                        internalId.layoutParams = FrameLayout.LayoutParams(dpToPixels(context, 300f), dpToPixels(context, 250f)).apply {
                            gravity = Gravity.CENTER
                        }
                        adAddress.width = 300
                        adAddress.height = 250

                        nativeAdViewBinder = CrackleNativeAdViewBinder.Builder(R.layout.d)
                            .setHeadlineTextViewId(R.id.e)
                            .setBodyTextViewId(R.id.c)
                            .setAdvertiserTextViewId(R.id.h)
                            .setIconImageViewId(R.id.a)
                            .setMediaContentViewGroupId(R.id.b)
                            .setStarRatingContentViewGroupId(R.id.g)
                            .setOptionsContentViewGroupId(R.id.f)
                            .setCallToActionButtonId(R.id.d)
                            .build()
                    }

                    else -> {}
                }

                internalId.removeAllViews()
                // The cached item is the container holding the bound native view, not the native
                // ad itself.
                internalId.addView(showNativeAd(context, wrapNativeAd(nativeAd, context), nativeAdViewBinder))

                SdkCore.initFromConfig(context, nativeAd.responseInfo.toString())
                // A ttl of 0 or less falls back to 55, so ttl 0 caches with 55.
                SdkCore.cacheAd(context.applicationContext, name, adTypes[0], listOf(internalId), (if (ttl > 0) ttl else 55), bannerName, adAddress, cachedRandomId)

                nativeAd.setOnPaidEventListener {
                    // Converts micros to currency units, so 120000 becomes 0.12.
                    paidEventListenerCallback.invoke(it.valueMicros.toDouble() / 1000000)
                }

                adListener.onAdLoaded(price)
            }
            .forAdManagerAdView(
                { adManagerAdView ->
                    cachedRandomId += "_${System.currentTimeMillis()}"
                    // Android rejects adding a view that already has a parent, so the current
                    // parent's children are cleared first.
                    if (adManagerAdView.parent != null) { (adManagerAdView.parent as? ViewGroup)?.removeAllViews() }
                    // Records the served size, and each dimension falls back to 320 or 250 when
                    // adSize is null.
                    val adAddress = CrackleAd(price, adManagerAdView.adSize?.width ?: 320, adManagerAdView.adSize?.height ?: 250)

                    SdkCore.initFromConfig(context, adManagerAdView.responseInfo.toString())
                    SdkCore.cacheAd(context.applicationContext, name, adTypes[0], listOf(adManagerAdView), (if (ttl > 0) ttl else 55), bannerName, adAddress, cachedRandomId)

                    adManagerAdView.setOnPaidEventListener {
                        paidEventListenerCallback.invoke(it.valueMicros.toDouble() / 1000000)
                    }

                    adListener.onAdLoaded(price)
                },
                *adTypes.flatMap {
                    // Sizes for every requested format are offered, not only those for the first
                    // format.
                    getAdSizesFor(it, context).toList()
                }.toTypedArray(),
            )
            .withAdListener(
                object : AdListener() {
                    // This covers both ad kinds, and the error's response info also goes to
                    // initFromConfig.
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        SdkCore.initFromConfig(context, error.responseInfo.toString())
                        adListener.onAdFailedToLoad(AdsError(error.code, error.message))
                    }

                    override fun onAdClicked() {
                        adListener.onAdClicked()
                    }

                    override fun onAdImpression() {
                        // Uses the id as extended by the load callback, so the entry cached on
                        // load is removed once the ad is shown.
                        SdkCore.removeCachedAd(cachedRandomId)
                        adImpression.invoke()
                    }
                },
            )
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build().loadAd(adRequest)
    }.onFailure {
        AdMobVersionLogger.appendVersionAndReport(StringBuilder("ssp=s14&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, it.stackTraceToString())
        // Unlike the other loaders, this one also tells the listener about the failure.
        adListener.onAdFailedToLoad(internalError())
    }
}
