package tech.jalvalor.core_sdk

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import java.util.Collections
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.InAppListener
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.core.SettingsSnapshot
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * A test's own SSP: records what the core asks of it. A full-screen, banner or native load fills (the ad is
 * cached the way adapters cache theirs, at [price]) when [fill] is set; every other load answers no-fill. A [silent]
 * SSP never answers an interstitial or rewarded-interstitial load. A [bids] SSP says it supports in-app bidding.
 */
class RecordingSsp(override val name: String, private val fill: Boolean = false, private val price: Double = 1.0, private val silent: Boolean = false, private val bids: Boolean = false) : SSP {
    val inits: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val loads: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val noFill = AdsError(3, "No fill")

    override fun isBidSupported() = bids
    override fun init(context: Context, sdkKey: String, networkName: String, settings: SettingsSnapshot, onInitializationComplete: () -> Unit) {
        inits.add(sdkKey)
        onInitializationComplete()
    }
    override fun isCachingSupported() = true
    override fun canSetFloorPrice() = false
    override fun canPassKeyValueInReporting() = false
    override fun getBid(context: Context, adUnitId: String, adFormat: AdFormat2, adSize: Double, extraParams: String, isTest: Boolean, bidFloor: String, requestListener: InAppListener) {
        requestListener.onAdError(noFill)
    }
    override fun loadInterstitialAd(context: Context, adUnitId: String, adListener: CrackleAdListener, onAdLoadedCallback: () -> Unit, onAdCachedCallback: (Double) -> Unit, bidFloor: Double, requestBuilder: Any, extras: Bundle, timeout: Int, bid: String, requestId: String) {
        loads.add("I:$adUnitId")
        if (fill) {
            SdkCore.cacheAd(context, name, AdFormat2.I, "ad-$name", 5, requestId, CrackleAd(price, 0, 0), "$name-$requestId")
            adListener.onAdLoaded(price)
        } else if (!silent) {
            adListener.onAdFailedToLoad(noFill)
        }
    }
    override fun showInterstitialAd(activity: Activity, adUnit: Any, adListener: CrackleAdListener, onAdDismissedCallback: () -> Unit, onAdReadyCallback: (Double) -> Unit, timeout: Int) {}
    override fun destroyBannerAd(adView: Any) {}
    override fun loadBannerAd(context: Context, adUnitId: String, sizeConfigurationList: List<AdFormat2>, adListener: CrackleAdViewAdListener, onAdLoadedCallback: () -> Unit, onAdCachedCallback: (Double) -> Unit, bidFloor: Double, requestBuilder: Any, extras: Bundle, timeout: Int, isKeywordSet: Boolean, requestId: String, bid: String) {
        loads.add("B:$adUnitId")
        if (fill) {
            SdkCore.cacheAd(context, name, sizeConfigurationList[0], listOf(android.widget.FrameLayout(context)), 5, requestId, CrackleAd(price, 320, 50), "$name-$requestId")
            adListener.onAdLoaded(price)
        } else {
            adListener.onAdFailedToLoad(noFill)
        }
    }
    override fun isBannerAdSupported(adFormat: AdFormat2) = true
    override fun loadAppOpenAd(context: Context, adUnitId: String, adListener: CrackleAdListener, onAdLoadedCallback: () -> Unit, onAdCachedCallback: (Double) -> Unit, bidFloor: Double, requestBuilder: Any, extras: Bundle, timeout: Int, bid: String) {
        loads.add("AO:$adUnitId")
        if (fill) {
            SdkCore.cacheAd(context, name, AdFormat2.AO, "ad-$name", 5, bid, CrackleAd(price, 0, 0), "$name-$adUnitId")
            adListener.onAdLoaded(price)
        } else {
            adListener.onAdFailedToLoad(noFill)
        }
    }
    override fun showAppOpenAd(activity: Activity, adUnit: Any, adListener: CrackleAdListener, onAdDismissedCallback: () -> Unit, onAdReadyCallback: (Double) -> Unit) {}
    override fun isAppOpenSupported() = true
    override fun loadUnifiedAd(context: Context, adUnitId: String, sizeConfigurationList: List<AdFormat2>, adListener: CrackleAdViewAdListener, onAdLoadedCallback: () -> Unit, onAdCachedCallback: (Double) -> Unit, bidFloor: Double, requestBuilder: Any, extras: Bundle, timeout: Int, isKeywordSet: Boolean, requestId: String, bid: String, networkName: String) {
        loads.add("U:$adUnitId"); adListener.onAdFailedToLoad(noFill)
    }
    override fun loadNativeAd(context: Context, adUnitId: String, adListener: CrackleAdViewAdListener, onAdLoadedCallback: () -> Unit, onAdCachedCallback: (Double) -> Unit, bidFloor: Double, requestBuilder: Any, extras: Bundle, timeout: Int, requestId: String, bid: String) {
        loads.add("N:$adUnitId")
        if (fill) {
            val ad = CrackleNativeAd("native-$name", name, headline = "Headline from $name", callToAction = "Open")
            SdkCore.cacheAd(context, name, AdFormat2.N, ad, 5, requestId, CrackleAd(price, 0, 0), "$name-$requestId")
            adListener.onAdLoaded(price)
        } else {
            adListener.onAdFailedToLoad(noFill)
        }
    }
    override fun isNativeAdSupported() = true
    override fun showNativeAd(context: Context, nativeAd: CrackleNativeAd, viewBinder: CrackleNativeAdViewBinder): ViewGroup = throw UnsupportedOperationException()
    override fun destroyNativeAd(nativeAd: CrackleNativeAd) {}
    override fun loadRewardedAd(context: Context, adUnitId: String, adListener: CrackleAdListener, onAdLoadedCallback: () -> Unit, onAdCachedCallback: (Double) -> Unit, bidFloor: Double, requestBuilder: Any, userId: String, extras: Bundle, timeout: Int, requestId: String, bid: String) {
        loads.add("R:$adUnitId")
        if (fill) {
            SdkCore.cacheAd(context, name, AdFormat2.R, "ad-$name", 5, requestId, CrackleAd(price, 0, 0), "$name-$requestId")
            adListener.onAdLoaded(price)
        } else {
            adListener.onAdFailedToLoad(noFill)
        }
    }
    override fun loadRewardedInterstitialAd(context: Context, adUnitId: String, adListener: CrackleAdListener, onAdLoadedCallback: () -> Unit, onAdCachedCallback: (Double) -> Unit, bidFloor: Double, requestBuilder: Any, userId: String, extras: Bundle, timeout: Int, requestId: String, bid: String) {
        loads.add("RI:$adUnitId")
        if (fill) {
            SdkCore.cacheAd(context, name, AdFormat2.RI, "ad-$name", 5, requestId, CrackleAd(price, 0, 0), "$name-$requestId")
            adListener.onAdLoaded(price)
        } else if (!silent) {
            adListener.onAdFailedToLoad(noFill)
        }
    }
    override fun isInterstitialSupported() = true
    override fun isRewardedSupported() = true
    override fun isRewardedInterstitialSupported() = true
    override fun isFSNSupported() = false
    override fun showRewardedAd(activity: Activity, adUnit: Any, adListener: CrackleAdListener, rewardListener: CrackleUserRewardListener, onAdDismissedCallback: () -> Unit, onAdReadyCallback: (Double) -> Unit, timeout: Int) {}
    override fun showRewardedInterstitialAd(activity: Activity, adUnit: Any, adListener: CrackleAdListener, rewardListener: CrackleUserRewardListener, onAdDismissedCallback: () -> Unit, onAdReadyCallback: (Double) -> Unit, timeout: Int) {}
    override fun registerWebView(webView: WebView) {}
    override fun isAdAttributionEnabled() = false
    override fun showMaxNativeAd(context: Context, ad: CrackleNativeAd, adMediaView: View?, adOptionsView: ViewGroup, headlineTextView: View?, bodyTextViews: List<View>): ViewGroup = throw UnsupportedOperationException()
}
