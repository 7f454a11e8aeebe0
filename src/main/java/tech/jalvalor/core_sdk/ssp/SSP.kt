/*
 * Declares the contract an ad-network adapter fulfils: a name, initialization with an SDK key and
 * settings snapshot, yes/no capability queries, bid requests, and load, show and destroy calls per
 * ad format. Load calls take a bid floor, an opaque request builder, extras, a timeout and a bid
 * string. They report back through a listener and two callbacks, one with no value on load and one
 * taking a Double on caching. Full-screen show calls take an Activity and the ad unit typed as
 * Any, so an implementation has to cast it before use.
 */
package tech.jalvalor.core_sdk.ssp

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.annotation.Keep

import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.InAppListener
import tech.jalvalor.core_sdk.core.SettingsSnapshot
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

@Keep
interface SSP {
    val name: String
    fun isBidSupported(): Boolean
    
    /**
     * onInitializationComplete takes no arguments, so it can signal that init finished but not
     * whether it succeeded.
     */
    fun init(
        context: Context,
        sdkKey: String,
        networkName: String,
        settings: SettingsSnapshot,
        onInitializationComplete: () -> Unit
    )
    /**
     * Like the other capability queries here, this takes no arguments; isBannerAdSupported is the
     * only one that depends on an AdFormat2.
     */
    fun isCachingSupported(): Boolean
    
    fun canSetFloorPrice(): Boolean
    
    fun canPassKeyValueInReporting(): Boolean
    

    
    /**
     * Unlike the load methods, the floor here is a String and the size a Double, and the result
     * comes back only through requestListener.
     */
    fun getBid(context: Context,
               adUnitId: String,
               adFormat: AdFormat2,
               adSize: Double,
               extraParams: String,
               isTest: Boolean,
               bidFloor: String,
               requestListener: InAppListener
    )
    
    /**
     * requestBuilder is typed Any, so the network-specific request object stays opaque at this
     * level.
     */
    fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        adListener: CrackleAdListener,
        onAdLoadedCallback: () -> Unit,
        onAdCachedCallback: (Double) -> Unit,
        bidFloor: Double,
        requestBuilder: Any,
        extras: Bundle,
        timeout: Int,
        bid: String,
        requestId: String
    )

    /**
     * onAdReadyCallback receives a Double while onAdDismissedCallback receives nothing.
     */
    fun showInterstitialAd(
        activity: Activity,
        adUnit: Any,
        adListener: CrackleAdListener,
        onAdDismissedCallback: () -> Unit,
        onAdReadyCallback: (Double) -> Unit,
        timeout: Int
    )

    /**
     * adView is typed Any, so each implementation decides which view types it can tear down.
     */
    fun destroyBannerAd(adView: Any)

    /**
     * Takes a list of AdFormat2 sizes instead of one, plus an isKeywordSet flag the full-screen
     * loads lack.
     */
    fun loadBannerAd(
        context: Context,
        adUnitId: String,
        sizeConfigurationList: List<AdFormat2>,
        adListener: CrackleAdViewAdListener,
        onAdLoadedCallback: () -> Unit,
        onAdCachedCallback: (Double) -> Unit,
        bidFloor: Double,
        requestBuilder: Any,
        extras: Bundle,
        timeout: Int,
        isKeywordSet: Boolean,
        requestId: String,
        bid: String
    )

    fun isBannerAdSupported(adFormat: AdFormat2): Boolean

    /**
     * The only load method without a requestId parameter.
     */
    fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        adListener: CrackleAdListener,
        onAdLoadedCallback: () -> Unit,
        onAdCachedCallback: (Double) -> Unit,
        bidFloor: Double,
        requestBuilder: Any,
        extras: Bundle,
        timeout: Int,
        bid: String
    )

    /**
     * Unlike the other full-screen show methods, this one takes no timeout.
     */
    fun showAppOpenAd(
        activity: Activity,
        adUnit: Any,
        adListener: CrackleAdListener,
        onAdDismissedCallback: () -> Unit,
        onAdReadyCallback: (Double) -> Unit
    )

    fun isAppOpenSupported(): Boolean
    /**
     * Same parameters as loadBannerAd plus networkName.
     */
    fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        sizeConfigurationList: List<AdFormat2>,
        adListener: CrackleAdViewAdListener,
        onAdLoadedCallback: () -> Unit,
        onAdCachedCallback: (Double) -> Unit,
        bidFloor: Double,
        requestBuilder: Any,
        extras: Bundle,
        timeout: Int,
        isKeywordSet: Boolean,
        requestId: String,
        bid: String,
        networkName: String
    )


    fun loadNativeAd(
        context: Context,
        adUnitId: String,
        adListener: CrackleAdViewAdListener,
        onAdLoadedCallback: () -> Unit,
        onAdCachedCallback: (Double) -> Unit,
        bidFloor: Double,
        requestBuilder: Any,
        extras: Bundle,
        timeout: Int,
        requestId: String,
        bid: String
    )

    fun isNativeAdSupported(): Boolean
    fun showNativeAd(context: Context,
                     nativeAd: CrackleNativeAd,
                     viewBinder: CrackleNativeAdViewBinder
    ): ViewGroup

    fun destroyNativeAd(nativeAd: CrackleNativeAd)

    /**
     * Rewarded loads add userId to the usual load parameters; loadRewardedInterstitialAd has the
     * same list.
     */
    fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        adListener: CrackleAdListener,
        onAdLoadedCallback: () -> Unit,
        onAdCachedCallback: (Double) -> Unit,
        bidFloor: Double,
        requestBuilder: Any,
        userId: String,
        extras: Bundle,
        timeout: Int,
        requestId: String,
        bid: String,
    )
    fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        adListener: CrackleAdListener,
        onAdLoadedCallback: () -> Unit,
        onAdCachedCallback: (Double) -> Unit,
        bidFloor: Double,
        requestBuilder: Any,
        userId: String,
        extras: Bundle,
        timeout: Int,
        requestId: String,
        bid: String
    )




    fun isInterstitialSupported(): Boolean

    fun isRewardedSupported(): Boolean

    fun isRewardedInterstitialSupported(): Boolean

    fun isFSNSupported(): Boolean

    /**
     * rewardListener is separate from adListener, so reward events arrive apart from lifecycle
     * events.
     */
    fun showRewardedAd(
        activity: Activity,
        adUnit: Any,
        adListener: CrackleAdListener,
        rewardListener: CrackleUserRewardListener,
        onAdDismissedCallback: () -> Unit,
        onAdReadyCallback: (Double) -> Unit,
        timeout: Int
    )

    fun showRewardedInterstitialAd(
        activity: Activity,
        adUnit: Any,
        adListener: CrackleAdListener,
        rewardListener: CrackleUserRewardListener,
        onAdDismissedCallback: () -> Unit,
        onAdReadyCallback: (Double) -> Unit,
        timeout: Int
    )

    fun registerWebView(webView: WebView)



    fun isAdAttributionEnabled(): Boolean
    /**
     * adMediaView and headlineTextView may be null while adOptionsView may not; bodyTextViews may
     * be empty.
     */
    fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        adMediaView: View?,
        adOptionsView: ViewGroup,
        headlineTextView: View?,
        bodyTextViews: List<View>

    ): ViewGroup
}
