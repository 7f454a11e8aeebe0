/*
 * Fetches one network's bidding session info through a programmatic adapter, completes this future
 * with it, and reports the outcome to analytics. run records the start time, schedules a timeout
 * on the shared executor and registers a completion listener before it calls the adapter. A
 * missing session id completes the future with null and reports a failure. Otherwise the result is
 * wrapped as ProgrammaticNetworkInfo, and a success event carrying latency and the async flag is
 * dispatched. The reports in run are made only when set returns true.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class BiddingTokenTask(
    private val mediationRequest: MediationRequest,
    private val programmaticNetworkAdapter: ProgrammaticNetworkAdapter,
    private val networkModel: NetworkModel,
    private val timeoutMillis: Long,
    private val clockHelper: Utils.ClockHelper,
    private val analyticsReporter: MediationEventReporter,
    private val executorService: ScheduledThreadPoolExecutor
) : ProgrammaticNetworkInfoFuture() {

    /**
     * The completion listener reads this to compute failure latency; run resets it so that latency
     * counts from the start of run, not from construction.
     */
    private var startTimeMillis = clockHelper.currentTimeMillis


    override fun run() {
        startTimeMillis = clockHelper.currentTimeMillis
        FutureUtils.scheduleTimeout(this, executorService, timeoutMillis, TimeUnit.MILLISECONDS)
        // The timeout and the listener are both set up before the adapter call, so they are in
        // place however long that call takes; the listener runs on the same executor.
        addListener(
            { result: ProgrammaticNetworkInfo?, throwable: Throwable? ->
                onSessionInfoResult(
                    this,
                    result,
                    throwable
                )
            },
            executorService
        )
        val programmaticSessionInfo: ProgrammaticSessionInfo? =
            programmaticNetworkAdapter.getProgrammaticSessionInfo(networkModel, mediationRequest)

        // Example: if the start is 1000 ms and the adapter returns at 1250 ms, latency is 250 ms;
        // it excludes the time spent building events.
        val latencyMillis = clockHelper.currentTimeMillis - startTimeMillis

        // A null session info and a session info with no id are treated alike, as a failed
        // retrieval.
        if (programmaticSessionInfo?.sessionId == null) {
            if (this.set(null)) {
                analyticsReporter.trackBiddingTokenRetrievalFailure(
                    mediationRequest,
                    networkModel,
                    latencyMillis,
                    programmaticNetworkAdapter.isBiddingRetrievalProcessAsync
                )
            }
        } else {
            // In test mode the adapter may provide its own instance id, falling back to the network's instance id
            val isTectModeEnable = programmaticNetworkAdapter.testModeInfo?.second == true
            val sessionInfo = ProgrammaticNetworkInfo(
                networkModel,
                programmaticSessionInfo.programmaticName,
                programmaticSessionInfo.appId,
                if (isTectModeEnable)
                    programmaticNetworkAdapter.provideTestModePmnInstanceId(
                        networkModel.creativeType, networkModel.instanceId
                    ) ?: networkModel.instanceId
                else networkModel.instanceId,
                programmaticSessionInfo.sessionId,
                isTectModeEnable
            )

            if (set(sessionInfo)) {
                val isAsync = programmaticNetworkAdapter.isBiddingRetrievalProcessAsync
                val createdEvent =
                    analyticsReporter.eventFactory.createEvent(MediationEventType.BIDDING_TOKEN_RETRIEVAL_SUCCESS)
                val adType: Constants.AdType = mediationRequest.adType
                val event = analyticsReporter.addPlacementInfo(createdEvent, adType, mediationRequest.placementId)
                event.networkInfo = MediationEventReporter.describeNetwork(networkModel)
                event.requestInfo = MediationEventReporter.describeRequest(mediationRequest)
                event.extraData = analyticsReporter.extraDataProvider.provide()
                // This is the same adapter-call latency the failure path reports, so success and
                // failure events measure the same span.
                event.customParams["latency"] = latencyMillis
                event.customParams["async"] = isAsync
                EventDispatcher.dispatch(analyticsReporter.eventHandler, event, "event", event, false)
            }
        }
    }

    companion object {
        @JvmStatic
        private fun onSessionInfoResult(
            task: BiddingTokenTask,
            programmaticSessionInfo: ProgrammaticNetworkInfo?,
            throwable: Throwable?
        ) {
            // Only failed completions are handled here; null-result and success reporting happen
            // in run. This latency runs from startTimeMillis to when the listener fires, so it can
            // exceed the adapter-call latency.
            if (!FutureUtils.isSuccess(throwable)) {
                val latencyMillis = task.clockHelper.currentTimeMillis - task.startTimeMillis
                task.analyticsReporter.trackBiddingTokenRetrievalFailure(
                    task.mediationRequest,
                    task.networkModel,
                    latencyMillis,
                    task.programmaticNetworkAdapter.isBiddingRetrievalProcessAsync
                )
            }
        }
    }
}
