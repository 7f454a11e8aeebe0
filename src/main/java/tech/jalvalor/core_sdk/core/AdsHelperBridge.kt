package tech.jalvalor.core_sdk.core

import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError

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

    /** The same rule for a view ad, whose callbacks also take the error to carry on. */
    fun execute(
        adUnitInfo: AdUnitInfo,
        listener: Any?,
        inAppBid: AdMetadata?,
        replaceAdOnLoad: Boolean,
        loadInProgress: AtomicBoolean,
        onRequest: (AdMetadata, AdsError) -> Unit,
        onCache: (AdMetadata, AdsError) -> Unit
    ) {
        cacheRequest(
            adUnitInfo, inAppBid, listener, replaceAdOnLoad, loadInProgress,
            { onRequest(it, AdErrors.internalError) }, { onCache(it, AdErrors.internalError) }
        )
    }
}
