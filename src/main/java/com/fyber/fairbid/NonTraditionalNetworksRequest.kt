/*
 * Fetches ads from a list of networks in order, keeping a FetchRequest per network in
 * pendingFetches and posting each network's status to the event bus. fetchFromNetworks skips a
 * network whose adapter is missing or failed to start, that is capped, or whose adapter cannot
 * serve the built fetch options. For the first and last of these cases it stores a request that
 * has already failed. For the remaining networks it calls the adapter's fetch and has
 * onFetchResult run on the executor, where it turns the outcome into fill, skip, not-started or
 * no-fill analytics and a final status event.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.toErrorMessage
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class NonTraditionalNetworksRequest(
  private val mediationRequest: MediationRequest,
  private val placement: Placement,
  private val nonTraditionalNetworks: List<NetworkModel>,
  private val adapterPool: AdapterPool,
  private val impressionsStore: ImpressionsStore,
  private val screenUtils: ScreenUtils,
  private val fetchResultFactory: FetchResult.Factory,
  private val analyticsReporter: MediationEventReporter,
  private val clockHelper: Utils.ClockHelper,
  private val executorService: ScheduledExecutorService,
  private val placementIdProvider: FetchCacheKeyPlacementIdProvider
) {

  /**
   * Holds one entry per network model, either a live fetch or a request that already failed as
   * not-started or unsupported. Capped networks have no entry.
   */
  private val pendingFetches = mutableMapOf<NetworkModel, FetchRequest>()

  private val fetchRecords = mutableListOf<FetchRequest>()

  private val active = AtomicBoolean(false)

  fun fetchFromNetworks() {
    for (networkModel in nonTraditionalNetworks) {
      val networkName = networkModel.name
      Logger.debug("NonTraditionalNetworksRequest - checking entry: $networkName [${networkModel.instanceId}]")

      // The lookup holds the pool's monitor, so it runs one at a time with any other code that
      // synchronizes on the same pool.
      val adapter = synchronized(adapterPool) {
        adapterPool.getAdapter(networkName, true)
      }

      // A present adapter is rejected only when its start future has finished with a false result,
      // and false is also the default given to getOrDefault. A start that is still in progress
      // does not block the fetch.
      if (adapter == null || adapter.adapterStarted.isDone && !FutureUtils.getOrDefault(adapter.adapterStarted, false)) {
        val fetchRequest = FetchRequest(clockHelper.currentTimeMillis).also {
          // Generic ADAPTER_NOT_STARTED error
          it.fetchResultFuture.set(fetchResultFactory.adapterNotStarted)
        }
        pendingFetches[networkModel] = fetchRequest

        val errorReason = adapterPool.failureReasons.getOrUnknown(networkName)

        analyticsReporter.trackTpnFetchAdapterNotStarted(mediationRequest, networkModel, errorReason)
        sendStatusEvent(networkModel, FetchStatus.ADAPTER_ERROR)
        Logger.debug("NonTraditionalNetworksRequest - $networkName - Rejected, adapter failed to start")
        // This skips only this entry; networks later in the list are still checked.
        continue
      }

      // Capped networks get no map entry and no analytics, only a CAPPED status event.
      if (networkModel.isCapped(impressionsStore)) {
        sendStatusEvent(networkModel, FetchStatus.CAPPED)
        Logger.debug("NonTraditionalNetworksRequest - $networkName - Ad fetch not allowed for network")
        continue
      }

      // The options carry this request's ids and placement, and banner options are copied only for
      // banner placements.
      val fetchOptions = FetchOptions(FetchOptionsBuilder(networkName, placement.adType, screenUtils).apply {
        this.instanceId = networkModel.instanceId
        this.requestId = mediationRequest.requestId
        mediationSessionId = mediationRequest.mediationSessionId
        this.placement = this@NonTraditionalNetworksRequest.placement
        if (this@NonTraditionalNetworksRequest.placement.adType == Constants.AdType.BANNER) {
          this.internalBannerOptions = mediationRequest.internalBannerOptions
        }
      })

      val isFetchSupported = adapter.isFetchSupported(fetchOptions)
      if (!isFetchSupported) {
        val adTypeString = FetchOptionsUtils.getAdTypeName(fetchOptions)
        val failureDescription =
          "The ${adapter.marketingName} adapter does not support $adTypeString yet."
        Logger.debug("NonTraditionalNetworksRequest - $networkName does not support $adTypeString yet.")

        // The stored future is completed at once with an UNSUPPORTED_AD_TYPE failure that names
        // the adapter's marketing name.
        val fetchRequest = FetchRequest(clockHelper.currentTimeMillis).also {
          val unsupportedAdType = fetchResultFactory.getFailedFetchResult(
            FetchFailure(
              RequestFailure.UNSUPPORTED_AD_TYPE,
              failureDescription
            )
          )
          it.fetchResultFuture.set(unsupportedAdType)
        }
        pendingFetches[networkModel] = fetchRequest

        // If the adapter supports this ad type at all, the failure is reported as a banner size
        // problem, otherwise as an unsupported type.
        analyticsReporter.trackTpnFetchUnsupportedAdType(
          mediationRequest, networkModel,
          if (fetchOptions.adType in adapter.allAdTypeCapabilities) "Unsupported banner size"
          else "Unsupported ad type"
        )
        sendStatusEvent(networkModel, FetchStatus.UNSUPPORTED_AD_TYPE)
        continue
      }

      val fetchRequest = adapter.fetch(fetchOptions)
      analyticsReporter.trackTpnFetchAttempt(networkModel, mediationRequest)
      // onFetchResult runs on executorService, not on the calling thread.
      fetchRequest.fetchResultFuture.addListener(
        { fetchResult: FetchResult?, error: Throwable? ->
          onFetchResult(
            fetchRequest,
            networkModel,
            fetchResult,
            error
          )
        },
        executorService
      )
      sendStatusEvent(networkModel, FetchStatus.REQUESTING)
      // A later entry for the same network model replaces the earlier one.
      pendingFetches[networkModel] = fetchRequest
    }
  }

  private fun onFetchResult(
    fetchRequest: FetchRequest,
    networkModel: NetworkModel,
    fetchResult: FetchResult?,
    error: Throwable?
  ) {
    // Outcomes are tracked only while active reads false.
    if (!active.get()) {
      val time = clockHelper.currentTimeMillis

      // The duration runs from the request's start to now, and timeFromFetch runs from the
      // result's own time to now. For example, a start at 1000, a result at 1400 and now at 1500
      // give 500 and 100.
      val fetchDuration = time - fetchRequest.startTimeMillis
      // A null result ends processing here with no analytics and no status event, whatever the
      // error.
      val fetchResultTime = fetchResult?.time ?: return
      val timeFromFetch = time - fetchResultTime


      // A success tracks a fill. A failure with no failure object, or one marked CANCELED, tracks
      // nothing but still reaches the status event below.
      if (fetchResult.isSuccess) {
        analyticsReporter.trackTpnFetchFill(
          mediationRequest, networkModel, fetchDuration, fetchRequest.forceRefresh,
          timeFromFetch
        )
      } else if (fetchResult.fetchFailure != null && fetchResult.fetchFailure?.errorType != RequestFailure.CANCELED) {
        val errorType = fetchResult.fetchFailure?.errorType
        when (errorType) {
          RequestFailure.SKIPPED_TMN_CONSTRAINTS, RequestFailure.SKIPPED_NO_ACTIVITY -> {
            // A skip reports the error type's message, or an empty string if there is none.
            analyticsReporter.trackTpnFetchSkipped(
              mediationRequest,
              networkModel,
              fetchResult.fetchFailure?.errorType?.toErrorMessage() ?: ""
            )
          }

          RequestFailure.ADAPTER_NOT_STARTED -> {
            val errorReason = adapterPool.failureReasons.getOrUnknown(networkModel.name)
            analyticsReporter.trackTpnFetchAdapterNotStarted(mediationRequest, networkModel, errorReason)
          }

          else -> {
            var errorMessage = fetchResult.fetchFailure?.message
            // NO_FILL is tracked with a null message, so only other failures pass their message
            // text along.
            if (fetchResult.fetchFailure?.errorType == RequestFailure.NO_FILL) {
              errorMessage = null
            }

            analyticsReporter.trackTpnFetchNoFill(
              mediationRequest, networkModel, fetchDuration, fetchRequest.forceRefresh,
              timeFromFetch, errorMessage
            )
          }
        }
      }

      // When the mapper gives null for a result, no status event is sent.
      FetchResultMapper.toFetchStatus(fetchResult)?.let { sendStatusEvent(networkModel, it) }
    }
  }

  private fun sendStatusEvent(
    theNetworkModel: NetworkModel,
    theFetchStatus: FetchStatus,
    price: Double? = null
  ) {
    // The message is built and sent only when a receiver is registered, so with no receiver this
    // does nothing.
    if (EventBus.hasReceivers(36)) {
      val message = EventBus.eventBusMainThread.obtainMessage(
        36,
        NetworkWaterfallInfo(
          theFetchStatus, theNetworkModel.name, theNetworkModel.instanceId, price
        )
      )

      EventBus.eventBusMainThread.sendMessage(message)
    }
  }
}
