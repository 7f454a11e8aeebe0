/*
 * Starts a rewarded-ad load. When an interstitial unit id is given, it also starts an interstitial
 * load alongside it. Both listeners get the same loaded flag and pending counter, which lets them
 * decide which result reaches the CrackleAdListener. Both requests use the same floor price, slot
 * and placement. Anything thrown during setup is reported to SdkCore with its stack trace and
 * becomes a load failure through the adapter's internal error.
 */
package tech.jalvalor.s10

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd

internal fun rewardedLoadTask(
    interstitialAdUnitId: String,
    rewardedAdUnitId: String,
    context: Context,
    floorPrice: Double,
    listener: CrackleAdListener,
    adapter: CrackleRtbSsp,
    adSlot: Int,
    placement: String,
    onPrice: (Double) -> Unit
) {
    try {
        val loaded = AtomicBoolean(false)
        // Requests still pending: the rewarded ad, plus the interstitial when an id is given
        var pending =
            AtomicInteger(if (interstitialAdUnitId.isNotEmpty()) 2 else 1)

        // Only the literal default id gets the package name appended; for example,
        // DefaultRewardedVideo in package com.example.app becomes
        // DefaultRewardedVideo_com.example.app, while other ids pass through unchanged.
        val ad = CrackleRtbRewardedAd(
            if (rewardedAdUnitId == "DefaultRewardedVideo") {
                rewardedAdUnitId + "_" + context.packageName
            } else rewardedAdUnitId
        )
        // The counter and flag given here are the same objects handed to the interstitial listener
        // below.
        ad.setListener(
            RewardedLoadListener(
                pending,
                loaded,
                listener,
                context,
                adapter,
                ad,
                adSlot,
                placement,
                onPrice
            )
        )
        ad.load(context, floorPrice)

        // An empty id skips the interstitial, which matches the pending count of 1 set above.
        if (interstitialAdUnitId.isNotEmpty()) {
            val interstitialAd = CrackleRtbInterstitialAd(interstitialAdUnitId)
            interstitialAd.setListener(
                RewardedInterstitialListener(
                    pending,
                    loaded,
                    listener,
                    context,
                    adapter,
                    interstitialAd,
                    adSlot,
                    placement,
                    onPrice
                )
            )
            interstitialAd.load(context, floorPrice)
        }
    } catch (e: Throwable) {
        // This only catches what is thrown while the requests are built or started; failures
        // delivered later arrive through the listeners instead.
        SdkCore.reportSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.11&av=1.1.6.1")
        listener.onAdFailedToLoad(adapter.internalError())
    }


}
