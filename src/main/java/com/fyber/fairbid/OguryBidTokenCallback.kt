/*
 * Receives the Ogury bid token result for a waiting thread. On success it stores session info in
 * the shared reference; on failure it stores nothing. Both paths count the latch down, so the
 * waiter is released either way.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.sdk.mediation.adapter.ogury.OguryAdapter
import com.ogury.ad.OguryBidTokenListener
import com.ogury.core.OguryError
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class OguryBidTokenCallback(
    private val sessionInfoRef: Ref.ObjectRef<ProgrammaticSessionInfo?>,
    private val networkModel: NetworkModel,
    private val adapter: OguryAdapter,
    private val latch: CountDownLatch
) : OguryBidTokenListener {
    override fun onBidTokenGenerated(bidToken: String) {
        // Written before countDown, so a thread returning from await on this latch sees the new
        // session info; a null asset key becomes empty.
        sessionInfoRef.element = ProgrammaticSessionInfo(
            networkModel.name,
            adapter.assetKey.orEmpty(),
            bidToken
        )
        latch.countDown()
    }

    override fun onBidTokenGenerationFailed(oguryError: OguryError) {
        latch.countDown()
    }
}
