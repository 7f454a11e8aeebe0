/*
 * Bridges AdMob's asynchronous query-info generation to a thread waiting on a CountDownLatch: on
 * success a ProgrammaticSessionInfo is published into the shared ref, and both outcomes count the
 * latch down.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.sdk.mediation.adapter.google.admob.AdMobAdapter
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

class AdMobQueryInfoCallback(
    val sessionInfoRef: Ref.ObjectRef<ProgrammaticSessionInfo?>,
    val adMobAdapter: AdMobAdapter,
    val countDownLatch: CountDownLatch
) : QueryInfoGenerationCallback() {
    override fun onSuccess(queryInfo: QueryInfo) {
        sessionInfoRef.element =
            ProgrammaticSessionInfo(
                adMobAdapter.canonicalName,
                adMobAdapter.applicationId,
                queryInfo.query
            )
        // The count-down comes after the assignment, so a thread that returns from await sees the
        // new element.
        countDownLatch.countDown()
    }

    override fun onFailure(errorMessage: String) {
        // The ref keeps its prior value, so the waiter gets no session info from this call.
        countDownLatch.countDown()
    }
}
