/*
 * Receives failure, click and impression events for a native ad load in the rewarded flow.
 * Failures share the sibling loads' counter and flag, while clicks and impressions go straight to
 * the caller.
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
 * Success is handled by the forNativeAd callback, not here.
 */
internal class RewardedAdListener2(
    private val remaining: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val onImpression: () -> Unit
) : AdListener() {
    /**
     * Reports only when this failure empties the shared counter and no load has succeeded.
     */
    override fun onAdFailedToLoad(error: LoadAdError) {
        error.responseInfo?.let { ResponseInfoLogger.logResponse(it, "toString(...)", AdController, context) }
        if (remaining.decrementAndGet() == 0 && !loaded.get()) {
            listener.onAdFailedToLoad(AdsError(error.code, error.message))
        }
    }

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    /**
     * Impressions go to the onImpression callback, not to listener.
     */
    override fun onAdImpression() {
        onImpression()
    }
}
