/*
 * Runs one banner placement of the test suite through fetch, show and destroy while keeping the
 * inherited pending and available flags current. loadBanner starts an asynchronous fetch.
 * onFetchResult then either asks for a show and waits for its first display event, or reports the
 * failure. onDisplayResult stores the banner and posts the outcome. Observers are notified after
 * every change of pending, so a screen can show a loading state between loadBanner and the final
 * callback.
 */
package com.fyber.fairbid

import android.os.Handler
import android.os.Message
import android.view.ViewGroup

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

class BannerCachedAd(placementData : InstanceMetadata, networkController: TestSuiteNetworkController) : PlacementAvailabilityObservable(placementData, networkController) {

    var bannerWrapper : BannerWrapper? = null

    fun loadBanner(container : ViewGroup) {

        // Removes the banner of an earlier load before a new one is requested, so a reload does
        // not leave the old banner in place.
        bannerWrapper?.destroyBanner(true)

        // Pending is raised and broadcast before fetching because the result only arrives later,
        // on the future's listener.
        pending = true
        notifyObservers()

        val options = InternalBannerOptions()
        // MREC placements request the MREC size and any other placement requests SMART, in both
        // cases with adaptive sizing.
        if (placementData.placement.isMrec) {
            options.bannerSize = BannerSize.MREC
        } else {
            options.bannerSize = BannerSize.SMART
        }
        options.adaptive = true
        options.container = container

        availabilityChecker.fetch(placementData, options)
            .addListener(SettableFuture.Listener<FetchResult> { result, error -> onFetchResult(result, error) }, logger)
    }

    fun onFetchResult(result: FetchResult?, error: Throwable?) {

        if (result != null) {
            // On success pending stays true until onDisplayResult handles the show's first display
            // event.
            if (result.isSuccess) {
                val displayResultFuture =
                    availabilityChecker.show(placementData)
                        .displayEventStream.firstEventFuture
                displayResultFuture.addListener(
                    SettableFuture.Listener<DisplayResult> { displayResult, displayError ->
                        onDisplayResult(displayResult, displayError)
                    },
                    logger
                )

            } else {
                pending = false
                notifyObservers()

                val failureReason = result.fetchFailure

                // A failure with no FetchFailure is posted as UNKNOWN. A no-fill does not go
                // through postFetchFailure; it is sent to the event bus's main-thread handler as
                // message 10 carrying the instance id.
                if (failureReason != null) {
                    if (failureReason.errorType === RequestFailure.NO_FILL) {
                        // Posts the no-fill of this instance to the test suite's main thread event bus
                        val eventBusMainThread: Handler = EventBus.eventBusMainThread
                        val message: Message = eventBusMainThread.obtainMessage(10)
                        message.obj = placementData.instanceId
                        eventBusMainThread.sendMessage(message)
                    } else {
                        postFetchFailure(failureReason)
                    }
                } else {
                    postFetchFailure(FetchFailure.UNKNOWN)
                }
            }
        } else if (error != null) {
            // If both result and error are null, nothing is posted and pending stays true.
            pending = false
            notifyObservers()
            postFetchFailure(FetchFailure.UNKNOWN)
        }
    }

    fun onDisplayResult(displayResult: DisplayResult?, error: Throwable?) {
        if (displayResult != null) {
            if (displayResult.isSuccess) {
                bannerWrapper = displayResult.bannerWrapper
                bannerWrapper?.onBannerAttachedToView()
                postPlacementEvent(FetchStatus.FILL, placementData)
            } else {
                postErrorMessage(displayResult.errorMessage)
                postPlacementEvent(FetchStatus.NO_FILL, placementData)
            }
        } else {
            // Without a display result, the error's message is posted and the placement outcome is
            // ADAPTER_ERROR.
            postErrorMessage(error!!.message)
            postPlacementEvent(FetchStatus.ADAPTER_ERROR, placementData)
        }

        pending = false
        notifyObservers()
    }

    /**
     * @param destroyedFromTestSuite should be true if the banner is being destroyed from the
     * test suite. Otherwise should be false.
     */
    fun destroyBanner(destroyedFromTestSuite: Boolean) {
        // The wrapper is destroyed with true whatever the argument is; the argument only decides
        // whether the analytics event is sent.
        bannerWrapper?.let { bannerWrapper ->
            bannerWrapper.destroyBanner(true)
            if (destroyedFromTestSuite) {
                val eventReporter = ServiceLocator.instance.analyticsReporter()
                val networkName = availabilityChecker.network.canonicalName
                val instanceId = placementData.instanceId
                val analyticsReporter = eventReporter as AnalyticsReporter
                val event = analyticsReporter.eventFactory.createEvent(
                    AnalyticsEventType.TEST_SUITE_DESTROY_FROM_NETWORK_SCREEN
                )
                event.additionalData = NetworkInstanceEventData(networkName, instanceId)
                EventSenderHelper.send(analyticsReporter.eventSender, event, "event", event, false)
            }
        }
        // The reset runs even when no wrapper is held, so a repeated call leaves the same state.
        bannerWrapper = null
        available = false
        pending = false
        notifyObservers()
    }
}
