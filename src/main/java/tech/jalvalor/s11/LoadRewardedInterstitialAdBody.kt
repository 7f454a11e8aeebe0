/*
 * Starts loading a Vungle rewarded ad and, when an interstitial id is given, an interstitial ad
 * for the same request. Both load listeners receive the same AtomicBoolean and AtomicInteger,
 * along with the adapter, price, priority, requestId and onLoaded. Shared state is how the two
 * results relate to each other. RewardedLoadListener and InterstitialLoadListener decide which
 * result reaches the listener.
 */
package tech.jalvalor.s11

import android.content.Context
import com.vungle.ads.InterstitialAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.VungleAds
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal fun VungleSsp.loadRewardedInterstitialAdBody(
    interstitialAdId : String,
    context: Context,
    rewardedAdId : String,
    listener : CrackleAdListener,
    price : Double,
    priority : Int,
    requestId : String,
    onLoaded : (ad :Any?) -> Unit,
) {
    try {
        val loaded         = AtomicBoolean(false)
        // Counts the loads still outstanding. It starts at 2 when both ads are requested. It
        // starts at 1 when interstitialAdId is empty, because only the rewarded ad loads.
        val pendingAds     = if (interstitialAdId.isNotEmpty()) AtomicInteger(2) else AtomicInteger(1)
        RewardedAd(
            context.applicationContext,
            rewardedAdId
        ).apply {
            adListener = RewardedLoadListener(
                pendingAds,
                loaded,
                listener,
                this@loadRewardedInterstitialAdBody,
                price,
                context,
                this,
                priority,
                requestId,
                onLoaded
            )
            // load() is called only after adListener has been assigned, so the load callbacks go
            // to RewardedLoadListener.
            load()
        }

        // An empty interstitialAdId skips this second request, which matches the counter starting
        // at 1 above.
        if (interstitialAdId.isNotEmpty()) {
            InterstitialAd(
                context.applicationContext,
                interstitialAdId
            ).apply {
                adListener = InterstitialLoadListener(
                    pendingAds,
                    loaded,
                    listener,
                    this@loadRewardedInterstitialAdBody,
                    price,
                    context,
                    this,
                    priority,
                    requestId,
                    onLoaded
                )
                load()
            }
        }
    } catch (t : Throwable) {
        // Anything thrown while the ads are built or loaded is reported with its stack trace. The
        // caller's listener is then told the load failed, with unknownError().
        VungleVersionLogger.appendVersionAndReport(VungleAds.Companion, StringBuilder("ssp=s11&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, t.stackTraceToString())
        listener.onAdFailedToLoad(unknownError())
    }
}
