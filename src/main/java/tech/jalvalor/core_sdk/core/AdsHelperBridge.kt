package tech.jalvalor.core_sdk.core

import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/** Starts a full-screen waterfall with the in-app bid it carries (none: an empty AdMetadata). */
internal object AdsHelperBridge {
    /**
     * A request with a listener is the app asking for an ad: it runs [onRequest], which returns the ad to the
     * listener, and marks [loadInProgress]. A request without one caches an ad through [onCache].
     */
    fun cacheRequest(
        adUnitInfo: AdUnitInfo,
        inAppBid: AdMetadata?,
        listener: Any?,
        replaceAdOnLoad: Boolean,
        loadInProgress: AtomicBoolean,
        onRequest: (AdMetadata) -> Unit,
        onCache: (AdMetadata) -> Unit
    ) {
        val bid = inAppBid ?: AdMetadata()
        if (listener != null) {
            loadInProgress.set(true)
            onRequest(bid)
        } else {
            onCache(bid)
        }
    }

    /**
     * A view ad goes through the frequency cap as CrackleAdView's loads do: [onCache] runs the load with the
     * caller's values, [onRequest] the re-caching once a capped unit's window has passed.
     */
    fun execute(
        adUnitInfo: AdUnitInfo,
        listener: Any?,
        inAppBid: AdMetadata?,
        isError: Boolean,
        loadInProgress: AtomicBoolean,
        onRequest: (AdMetadata, AdsError) -> Unit,
        onCache: (AdMetadata, AdsError) -> Unit
    ) {
        val bid = inAppBid ?: AdMetadata()
        FrequencyCapper.checkFrequencyCap(
            adUnitInfo, listener as? CrackleAdViewAdListener, null, isError, loadInProgress,
            { onRequest(bid, AdErrors.internalError) }, { onCache(bid, AdErrors.internalError) }
        )
    }
}
