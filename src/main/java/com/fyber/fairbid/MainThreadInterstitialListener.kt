/*
 * Relays interstitial lifecycle events to two listeners kept in the ListenerHolder. The registered
 * InterstitialListener gets its call posted to mainHandler, so it runs later on that handler's
 * thread. The direct interstitial listener is called at once on the calling thread. Each override
 * reads both listeners when the event arrives and skips any that is null. The integer id reaches
 * listeners as a string, and the companion helpers only map each event to the matching listener
 * method.
 */
package com.fyber.fairbid

import android.os.Handler
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Lifecycle event consumer that forwards interstitial events to the registered InterstitialListeners.
 */
internal class MainThreadInterstitialListener(
    autoRequestController: AutoRequestController,
    executorService: ScheduledThreadPoolExecutor,
    uiThreadExecutor: HandlerExecutorService,
    private val mainHandler: Handler,
    fullscreenAdCloseTimestampTracker: TimestampedCache,
    userSessionTracker: UserSessionTracker,
    private val listenerHandler: ListenerHolder,
    fetcher: AdFetcher
) : BaseLifecycleEventConsumer(
    Constants.AdType.INTERSTITIAL,
    autoRequestController,
    executorService,
    uiThreadExecutor,
    fullscreenAdCloseTimestampTracker,
    userSessionTracker,
    fetcher
) {
    /**
     * Points to the same holder as listenerHandler; the overrides read the direct listener through
     * this name and the posted listener through the other.
     */
    private val listenerRelay: ListenerHolder = listenerHandler

    override fun onImpressionRecorded(id: Int, impressionData: ImpressionData) {
        // The listener is captured before posting, so the posted call goes to the listener present
        // now, even if the holder changes before the handler runs it.
        listenerHandler.interstitialListener.get()?.also { listener ->
            mainHandler.post {
                dispatchShow(listener, id, impressionData)
            }
        }

        // Called synchronously. If this runs on mainHandler's thread, it comes before the posted
        // call; from another thread, the two calls are not ordered.
        listenerRelay.directInterstitialListener.get()?.onShow(id.toString(), impressionData)
    }

    override fun onAdCompleted(id: Int) {
        listenerHandler.interstitialListener.get()?.also { listener ->
            mainHandler.post {
                dispatchHide(listener, id)
            }
        }

        listenerRelay.directInterstitialListener.get()?.onHide(id.toString())
    }

    override fun onImpressionFailed(id: Int, impressionData: ImpressionData) {
        listenerHandler.interstitialListener.get()?.also { listener ->
            mainHandler.post {
                dispatchShowFailed(listener, id, impressionData)
            }
        }

        listenerRelay.directInterstitialListener.get()?.onShowFailure(id.toString(), impressionData)
    }

    /**
     * Reports availability to both listeners: isAvailable true goes to onAvailable and false goes
     * to onUnavailable.
     */
    override fun onAdShown(id: Int, isAvailable: Boolean) {
        listenerHandler.interstitialListener.get()?.also { listener ->
            mainHandler.post {
                dispatchAvailabilityChanged(isAvailable, listener, id)
            }
        }

        if (isAvailable) {
            listenerRelay.directInterstitialListener.get()?.onAvailable(id.toString())
        } else {
            listenerRelay.directInterstitialListener.get()?.onUnavailable(id.toString())
        }
    }

    override fun onAdClicked(id: Int) {
        listenerHandler.interstitialListener.get()?.also { listener ->
            mainHandler.post {
                dispatchClick(listener, id)
            }
        }

        listenerRelay.directInterstitialListener.get()?.onClick(id.toString())
    }

    /**
     * Forwarded to both listeners as onRequestStart, carrying requestId.
     */
    override fun onAdFailedWithMessage(id: Int, requestId: String) {
        listenerHandler.interstitialListener.get()?.also { listener ->
            mainHandler.post {
                dispatchRequestStart(listener, id, requestId)
            }
        }

        listenerRelay.directInterstitialListener.get()?.onRequestStart(id.toString(), requestId)
    }

    companion object {
        private fun dispatchRequestStart(
            listener: InterstitialListener,
            id: Int,
            requestId: String
        ) {
            listener.onRequestStart(id.toString(), requestId)
        }

        private fun dispatchAvailabilityChanged(
            isSuccess: Boolean,
            listener: InterstitialListener,
            id: Int
        ) {
            if (isSuccess) {
                listener.onAvailable(id.toString())
            } else {
                listener.onUnavailable(id.toString())
            }
        }

        private fun dispatchClick(listener: InterstitialListener, id: Int) {
            listener.onClick(id.toString())
        }

        /**
         * impressionData is nullable here, though the overrides above always pass a non-null
         * value.
         */
        private fun dispatchShow(
            listener: InterstitialListener,
            id: Int,
            impressionData: ImpressionData?
        ) {
            listener.onShow(id.toString(), impressionData)
        }

        private fun dispatchShowFailed(
            listener: InterstitialListener,
            id: Int,
            impressionData: ImpressionData?
        ) {
            listener.onShowFailure(id.toString(), impressionData)
        }

        private fun dispatchHide(listener: InterstitialListener, id: Int) {
            listener.onHide(id.toString())
        }
    }
}
