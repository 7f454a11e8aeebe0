package com.fyber.fairbid

import android.os.Handler
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.rewarded.RewardedListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Sends rewarded-ad lifecycle callbacks to two listeners in the ListenerHolder. The main-thread
 * listener gets each call posted to mainHandler, and the direct listener is called on the calling
 * thread.
 */
class RewardedAd2 constructor(
    autoRequestController: AutoRequestController,
    executorService: ScheduledThreadPoolExecutor,
    uiThreadExecutor: HandlerExecutorService,
    private val mainHandler: Handler,
    fullscreenAdCloseTimestampTracker: TimestampedCache,
    userSessionTracker: UserSessionTracker,
    listenerHandler: ListenerHolder,
    fetcher: MediationFetchReference2
) : BaseLifecycleEventConsumer(
    Constants.AdType.REWARDED,
    autoRequestController,
    executorService,
    uiThreadExecutor,
    fullscreenAdCloseTimestampTracker,
    userSessionTracker,
    fetcher
) {

    /**
     * This field and secondaryListenerHandler point to the same ListenerHolder. This one is only
     * used to read mainThreadListener.
     */
    private val primaryListenerHandler = listenerHandler
    /**
     * Only used to read directListener.
     */
    private val secondaryListenerHandler = listenerHandler

    /**
     * A posted call runs only after the current message finishes. So on the main thread the direct
     * listener hears about the request before the main-thread listener does, even though the post
     * is queued first.
     */
    override fun dispatchOnRequestStart(placementId: Int, requestId: String) {
        // To send the callback on the main queue first
        (primaryListenerHandler.mainThreadListener.get() as RewardedListener?)?.let { listener ->
            mainHandler.post {
                listener.onRequestStart(
                    placementId.toString(),
                    requestId
                )
            }
        }
        // Then notify the listener directly on the calling thread
        (secondaryListenerHandler.directListener.get() as RewardedListener?)?.onRequestStart(
            placementId.toString(),
            requestId
        )
    }

    /**
     * The base class handles the show first. Completion is reported later, when the ad's reward
     * future settles, and runs on uiExecutorService.
     */
    override fun handleAdShowSuccess(adShowSuccessLifecycleEvent: PlacementShowAdRequest) {
        super.handleAdShowSuccess(adShowSuccessLifecycleEvent)
        val placementId = adShowSuccessLifecycleEvent.placementId
        adShowSuccessLifecycleEvent.adDisplay.rewardListener.addListener(
            SettableFuture.Listener<Boolean> { completed, _ ->
                onCompletion(placementId, completed == true)
            },
            uiExecutorService
        )
    }

    private fun onCompletion(placementId: Int, completed: Boolean) {
        // To send the callback on the main queue first
        (primaryListenerHandler.mainThreadListener.get() as RewardedListener?)?.let { listener ->
            mainHandler.post {
                listener.onCompletion(
                    placementId.toString(),
                    completed
                )
            }
        }
        // Then notify the listener directly on the calling thread
        (secondaryListenerHandler.directListener.get() as RewardedListener?)?.onCompletion(
            placementId.toString(),
            completed
        )
    }

    override fun dispatchOnShowFailure(placementId: Int, impressionData: ImpressionData) {
        // To send the callback on the main queue first
        (primaryListenerHandler.mainThreadListener.get() as RewardedListener?)?.let { listener ->
            mainHandler.post {
                listener.onShowFailure(
                    placementId.toString(),
                    impressionData
                )
            }
        }
        // Then notify the listener directly on the calling thread
        (secondaryListenerHandler.directListener.get() as RewardedListener?)?.onShowFailure(
            placementId.toString(),
            impressionData
        )
    }

    /**
     * Each listener gets exactly one of onAvailable or onUnavailable, chosen by isAvailable.
     */
    override fun dispatchOnAvailabilityResult(placementId: Int, isAvailable: Boolean) {
        // To send the callback on the main queue first
        (primaryListenerHandler.mainThreadListener.get() as RewardedListener?)?.let { listener ->
            mainHandler.post {
                if (isAvailable) {
                    listener.onAvailable(placementId.toString())
                } else {
                    listener.onUnavailable(placementId.toString())
                }
            }
        }
        // Then notify the listener directly on the calling thread
        (secondaryListenerHandler.directListener.get() as RewardedListener?)?.let { listener ->
            if (isAvailable) {
                listener.onAvailable(placementId.toString())
            } else {
                listener.onUnavailable(placementId.toString())
            }
        }
    }

    override fun dispatchOnClick(placementId: Int) {
        // To send the callback on the main queue first
        (primaryListenerHandler.mainThreadListener.get() as RewardedListener?)?.let { listener ->
            mainHandler.post {
                listener.onClick(
                    placementId.toString()
                )
            }
        }
        // Then notify the listener directly on the calling thread
        (secondaryListenerHandler.directListener.get() as RewardedListener?)?.onClick(
            placementId.toString()
        )
    }

    override fun dispatchOnShow(placementId: Int, impressionData: ImpressionData) {
        // To send the callback on the main queue first
        (primaryListenerHandler.mainThreadListener.get() as RewardedListener?)?.let { listener ->
            mainHandler.post {
                listener.onShow(
                    placementId.toString(),
                    impressionData
                )
            }
        }
        // Then notify the listener directly on the calling thread
        (secondaryListenerHandler.directListener.get() as RewardedListener?)?.onShow(
            placementId.toString(),
            impressionData
        )
    }

    override fun dispatchOnHide(placementId: Int) {
        // To send the callback on the main queue first
        (primaryListenerHandler.mainThreadListener.get() as RewardedListener?)?.let { listener ->
            mainHandler.post {
                listener.onHide(
                    placementId.toString()
                )
            }
        }
        // Then notify the listener directly on the calling thread
        (secondaryListenerHandler.directListener.get() as RewardedListener?)?.onHide(
            placementId.toString()
        )
    }
}
