/*
 * Builds the JSON arrays that go into an auction request: the mediation demand chain from a
 * waterfall audit, the programmatic network list, and per-session statistics for one ad type. Each
 * function starts from an empty JSONArray and appends one JSONObject per kept input item, skipping
 * unusable items instead of failing. The first two functions catch any Throwable and return
 * whatever was appended before it, so a caller can receive a partial array; sessionStatsToJson has
 * no such guard. The functions share no state and can be called in any order.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import org.json.JSONArray
import org.json.JSONObject

/**
 * Organizes the demand chain information into JSONArray
 *
 * @param result: Audit result of the waterfall, holding every network result and the winning one
 */
internal fun waterfallAuditToJson(result: WaterfallAuditResult): JSONArray {
    val demandChain = JSONArray()

    try {
        val winner = result.winner
        // Entries that were never requested are dropped before indexing, so they take no rank; the
        // order of the remaining entries is kept.
        val chain = result.waterfallResults
            .filterNot { it.fetchResult.fetchFailure?.errorType == RequestFailure.NOT_YET_REQUESTED }

        // Rank is index + 1 over this filtered list, and entries skipped below still use up an
        // index: with three entries where the second was SKIPPED, the output holds ranks 1 and 3.
        for ((index, networkResults) in chain.withIndex()) {
            val networkFillResult = networkResults.fetchResult

            // Skipped requests and failures without an error type get no outcome and are left out
            val requestOutcome: String? = when {
                // Success wins over any failure value; otherwise the error type picks the outcome,
                // and every type not listed here counts as no_fill.
                networkFillResult.isSuccess -> "fill"

                else -> when (networkFillResult.fetchFailure?.errorType) {
                    null -> null
                    RequestFailure.SKIPPED_TMN_CONSTRAINTS, RequestFailure.SKIPPED_NO_ACTIVITY, RequestFailure.SKIPPED -> null

                    RequestFailure.BAD_CREDENTIALS, RequestFailure.UNSUPPORTED_AD_TYPE, RequestFailure.ADAPTER_NOT_STARTED -> "adapter_failure"
                    RequestFailure.CAPPED -> "capped"
                    RequestFailure.TIMEOUT -> "timeout"

                    else -> "no_fill"
                }
            }

            if (requestOutcome.isNullOrEmpty()) {
                continue
            }

            val sourceNetwork = networkResults.networkModel

            val json = JSONObject()
                .put("request_outcome", requestOutcome)
                .apply {
                    // Only a result equal to the audit's winner carries the flag; every other
                    // entry omits the key instead of writing false.
                    if (networkResults == winner) {
                        put("winner", true)
                    }
                    put("placement_id", sourceNetwork.instanceId)

                    // Storing the instance list data
                    val instanceData = networkResults.extraInstanceData?.let {
                        // With map plus, a key present in both maps takes the value from
                        // extraInstanceData over the network model's.
                        sourceNetwork.instanceData + it
                    } ?: sourceNetwork.instanceData
                    put("instance_data", JSONObject(instanceData))
                    put("rank", index + 1)
                }

            demandChain.put(json)
        }
    } catch (t: Throwable) {
        Logger.error("AuctionRequestBody - Error when converting mediation bids to json", t)
    }
    return demandChain
}

/**
 * Organizes the programmatic network list into JSONArray
 * @param programmaticNetworks: List of programmatic networks to convert
 */
internal fun programmaticNetworksToJson(programmaticNetworks: List<ProgrammaticNetworkInfo?>): JSONArray {
    val programmaticBids = JSONArray()
    try {
        for (network in programmaticNetworks) {
            // appId is only checked for null, while the programmatic name and instance id must
            // also be non-empty.
            if (network == null || network.programmaticName.isNullOrEmpty() ||
                network.instanceId.isNullOrEmpty() || network.appId == null
            ) {
                Logger.debug("AuctionRequestBody - Skipping network, as it has missing compulsory fields - $network")
                continue
            }

            val json = JSONObject()
                .put("pmn_id", network.programmaticName)
                .put("pmn_app_id", network.appId)
                .put("pmn_placement", network.instanceId)
                .put("pmn_session", network.sessionId)
                .put("instance_data", JSONObject(network.instanceData))
            programmaticBids.put(json)
        }
    } catch (t: Throwable) {
        Logger.error("AuctionRequestBody - Error when converting programmatic bids to json", t)
    }

    return programmaticBids

}

/**
 * Organizes the [sessionsStats] information into JSONArray
 *
 * @param sessionsStats: Tracker holding the user's sessions
 * @param adType: AdType of the placement
 * @param startTimeCurrentSession: Session's start time
 */
internal fun sessionStatsToJson(
    sessionsStats: UserSessionTracker,
    adType: Constants.AdType,
    startTimeCurrentSession: Long,
): JSONArray {
    val sessionInstances = JSONArray()
    // There is no try here, unlike the functions above, so an exception raised while reading a
    // session reaches the caller.
    with(sessionsStats.allSessions) {
        forEach { session ->
            val jsonSession = JSONObject().apply {

                // Age is measured against the current session's start time passed in by the
                // caller.
                put("age", session.getAge(startTimeCurrentSession))
                put("dur", session.duration)
                put("imp", session.impressionsFor(adType))
                put("cli", session.clicksFor(adType))
                // Completions are reported only for rewarded placements; every other ad type
                // writes 0.
                put(
                    "com",
                    if (adType === Constants.AdType.REWARDED) session.completions else 0
                )

            }

            sessionInstances.put(jsonSession)
        }
    }

    return sessionInstances
}
