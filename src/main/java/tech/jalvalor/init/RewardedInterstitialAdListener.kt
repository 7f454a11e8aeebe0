/*
 * Forwards clicks and impressions from a rewarded-interstitial ad load, and joins the shared
 * counter and flag scheme on failure. It has no success handler, so a loaded ad must be reported
 * by whatever callback handles success for the same load.
 */
package tech.jalvalor.init

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Rewarded interstitial ad listener.
 */
internal class RewardedInterstitialAdListener(
    private val remaining: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val onImpression: () -> Unit
) : AdListener() {

    /**
     * Clicks go straight to listener, whatever the load state.
     */
    override fun onAdClicked() {
        listener.onAdClicked()
    }

    /**
     * The failure reported is the one that brings remaining to 0, and only while loaded is false.
     */
    override fun onAdFailedToLoad(error: LoadAdError) {
        error.responseInfo?.let { ResponseInfoLogger.logResponse(it, "toString(...)", AdController, context) }
        if (remaining.decrementAndGet() == 0 && !loaded.get()) {
            listener.onAdFailedToLoad(AdsError(error.code, error.message))
        }
    }

    /**
     * Impressions are passed to the onImpression callback rather than to listener.
     */
    override fun onAdImpression() {
        onImpression()
    }
}
