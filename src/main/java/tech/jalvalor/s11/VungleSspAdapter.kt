/*
 * Extension functions on VungleSsp start Vungle ad loads and pass the SDK's listener callbacks on
 * to the app's Crackle listeners. The native load forwards clicks, load failures and impressions,
 * records each impression with price, source, format name and slot index, and hands the loaded ad
 * to onSuccess. The rewarded load starts a RewardedAd and, when an interstitial placement id is
 * given, an InterstitialAd alongside it. Both loads share one countdown, so a failure is reported
 * only after every started load has failed. Each function wraps its setup in coroutineScope with a
 * catch-all that reports the crash to AdController and signals a load failure.
 */
package tech.jalvalor.s11

import android.content.Context
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.NativeAd
import com.vungle.ads.NativeAdListener
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import kotlinx.coroutines.coroutineScope
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Returns once load() has been called; results arrive later through the NativeAdListener, reaching
 * the caller only via onSuccess or listener.
 */
suspend fun VungleSsp.loadNativeAd(
    defaultAdSource: String,
    context: Context,
    placementId: String,
    listener: CrackleAdViewAdListener,
    onFailure: () -> Unit,
    price: Double,
    adFormat: AdFormat2,
    index: Int,
    adId: String,
    onSuccess: (Any) -> Unit
) {
    coroutineScope {
        try {
            var adSource = defaultAdSource

            NativeAd(context.applicationContext, placementId).run {
                adListener = object : NativeAdListener {
                    override fun onAdClicked(baseAd: BaseAd) {
                        listener.onAdClicked()
                    }

                    override fun onAdEnd(baseAd: BaseAd) {}

                    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                        listener.onAdFailedToLoad(toAdsError(adError))
                    }

                    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {}

                    override fun onAdImpression(baseAd: BaseAd) {
                        // The impression is recorded before the listener is told, using the
                        // adSource captured when the load started and the name extracted from
                        // adFormat.
                        trackImpression(
                            adId,
                            price,
                            context,
                            adSource,
                            adFormat.extractName(),
                            index
                        )
                        listener.onAdImpression()
                    }

                    override fun onAdLeftApplication(baseAd: BaseAd) {}

                    override fun onAdLoaded(baseAd: BaseAd) {
                        // this@run refers to the NativeAd, not the listener object, so onSuccess
                        // receives the ad instance that loaded.
                        onSuccess(this@run)
                    }

                    override fun onAdStart(baseAd: BaseAd) {}
                }

                // The listener is assigned before load() so any load callback finds it in place.
                load()
            }
        } catch (e: Throwable) {
            // Any exception while building or starting the ad is sent with its stack trace to
            // AdController. The listener then gets the no-argument toAdsError(), so the caller
            // still sees a failure.
            AdController.frameworkCrashCallback(
                "ssp=s11&core=1.1.6&sv=" + VungleAds.getSdkVersion() + "&av=1.1.6.0",
                e.stackTraceToString()
            )
            listener.onAdFailedToLoad(toAdsError())
        }
    }
}

suspend fun VungleSsp.loadRewardedAd(
    interstitialPlacementId: String,
    context: Context,
    placementId: String,
    listener: CrackleAdListener,
    price: Double,
    index: Int,
    adId: String,
    onSuccess: (Any) -> Unit
) {
    coroutineScope {
        try {
            val callbackHandled = AtomicBoolean(false)
            // One pending load per requested placement; failure is reported once all of them failed
            val counter = AtomicInteger(if (interstitialPlacementId.isNotEmpty()) 2 else 1)

            RewardedAd(context.applicationContext, placementId).apply {
                adListener = object : RewardedAdListener {
                    override fun onAdClicked(baseAd: BaseAd) {}
                    override fun onAdEnd(baseAd: BaseAd) {}
                    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                        // Example: with both placements the counter starts at 2. The first failure
                        // takes it to 1 and stays silent; the second takes it to 0 and reports
                        // that second error. With only the rewarded placement, the single failure
                        // is reported at once.
                        if (counter.decrementAndGet() == 0 && !callbackHandled.get()) {
                            listener.onAdFailedToLoad(toAdsError(adError))
                        }
                    }

                    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {}
                    override fun onAdImpression(baseAd: BaseAd) {}
                    override fun onAdLeftApplication(baseAd: BaseAd) {}
                    override fun onAdLoaded(baseAd: BaseAd) {}
                    override fun onAdRewarded(baseAd: BaseAd) {}
                    override fun onAdStart(baseAd: BaseAd) {}
                }
                load()
            }

            // An empty interstitialPlacementId means only the rewarded load runs, which matches
            // the counter's start value of 1.
            if (interstitialPlacementId.isNotEmpty()) {
                InterstitialAd(context.applicationContext, interstitialPlacementId).apply {
                    adListener = object : InterstitialAdListener {
                        override fun onAdClicked(baseAd: BaseAd) {}
                        override fun onAdEnd(baseAd: BaseAd) {}
                        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                            // decrementAndGet is atomic, so if the two failures arrive on
                            // different threads, exactly one of them sees 0 and reports.
                            if (counter.decrementAndGet() == 0 && !callbackHandled.get()) {
                                listener.onAdFailedToLoad(toAdsError(adError))
                            }
                        }

                        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {}
                        override fun onAdImpression(baseAd: BaseAd) {}
                        override fun onAdLeftApplication(baseAd: BaseAd) {}
                        override fun onAdLoaded(baseAd: BaseAd) {}
                        override fun onAdStart(baseAd: BaseAd) {}
                    }
                    load()
                }
            }
        } catch (e: Throwable) {
            // This has the same crash handling as the native load: report the stack trace, then
            // send the listener a generic load failure.
            AdController.frameworkCrashCallback(
                "ssp=s11&core=1.1.6&sv=" + VungleAds.getSdkVersion() + "&av=1.1.6.0",
                e.stackTraceToString()
            )
            listener.onAdFailedToLoad(toAdsError())
        }
    }
}
