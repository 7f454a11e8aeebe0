/*
 * Tracks whether one banner placement in the test suite has an ad ready, and turns fetch and
 * display outcomes into observer notifications and posted events. load marks the placement
 * pending, notifies observers and asks the availability checker to fetch. The result arrives
 * asynchronously in onFetchResult, which clears pending, updates availability, posts a fill-state
 * event and notifies again. show passes the placement to the checker for display and attaches
 * close and first-display-event listeners that refresh availability and report errors.
 */
package com.fyber.fairbid

import android.os.Handler
import android.os.Message
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

class BannerFetchState(
    placementData: InstanceMetadata,
    availabilityChecker: TestSuiteNetworkController,
) : PlacementAvailabilityObservable(placementData, availabilityChecker) {

    fun load() {
        // Pending is set and broadcast before the fetch starts, so observers can show the request
        // in flight; onFetchResult clears it on every outcome.
        pending = true
        notifyObservers()

        val fetch = availabilityChecker.fetch(placementData, null)
        fetch.addListener(::onFetchResult, logger)
    }

    fun show() {
        val adDisplay = availabilityChecker.show(placementData)
        // Once the display closes, availability is re-read and observers are told.
        adDisplay.closeListener.addListener({
            refreshAvailability()
            notifyObservers()
        }, logger)
        adDisplay.displayEventStream.firstEventFuture.addListener(
            { result, throwable ->
                when {
                    // A successful result does nothing here. A failed one reports its error
                    // description, or "Unknown error" if it has none, without refreshing
                    // availability; only the throwable and empty branches refresh and notify.
                    result != null -> {
                        when {
                            !result.isSuccess -> {
                                result.error?.let { postErrorMessage(it.description) } ?: postErrorMessage(
                                    "Unknown error"
                                )
                            }
                        }
                    }
                    throwable != null -> {
                        refreshAvailability()
                        notifyObservers()
                        postErrorMessage(throwable.message)
                    }
                    else -> {
                        refreshAvailability()
                        notifyObservers()
                        postErrorMessage("Unknown error")
                    }
                }
            },
            logger,
        )
        // This refresh runs right after display is requested, before any of the listeners above
        // can fire.
        refreshAvailability()
    }

    private fun onFetchResult(result: FetchResult?, error: Throwable?) {
        pending = false
        val fetchResult = result
        when {
            // Success sets available directly rather than re-reading it from the checker.
            fetchResult?.isSuccess == true -> {
                available = true
                postPlacementEvent(FillState.FILL, placementData)
            }

            fetchResult != null -> {
                refreshAvailability()
                when (val it = fetchResult.fetchFailure) {
                    null -> {
                        postFetchFailure(FetchFailure.UNKNOWN)
                        postPlacementEvent(FillState.ADAPTER_ERROR, placementData)
                    }

                    else -> when (it.errorType) {
                        // No fill goes to the main-thread event bus as a message with what-code 10
                        // carrying the instance id, instead of being posted as a fetch failure.
                        RequestFailure.NO_FILL -> {
                            val eventBusMainThread: Handler = EventBus.eventBusMainThread
                            val message: Message = eventBusMainThread.obtainMessage(10)
                            message.obj = placementData.instanceId
                            eventBusMainThread.sendMessage(message)
                            postPlacementEvent(FillState.NO_FILL, placementData)
                        }

                        else -> {
                            postFetchFailure(it)
                            postPlacementEvent(FillState.ADAPTER_ERROR, placementData)
                        }
                    }
                }
            }

            else -> {
                refreshAvailability()
                postFetchFailure(FetchFailure.UNKNOWN)
                postPlacementEvent(FillState.ADAPTER_ERROR, placementData)
            }
        }

        // Observers are notified once after whichever branch ran.
        notifyObservers()
    }

}
