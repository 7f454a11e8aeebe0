/*
 * Sends the main-endpoint analytics event through a BlockingEventSender, but first requires the
 * fallback event to be non-null. The fallback event itself is never sent.
 */
package com.fyber.fairbid

import kotlin.jvm.internal.Intrinsics

object EventDispatchHelper {
    @JvmStatic
    fun dispatch(
        blockingEventSender: BlockingEventSender,
        fallbackEvent: AnalyticsEvent?,
        exchangeEndpoint: String,
        mainEndpointEvent: AnalyticsEvent,
        force: Boolean
    ) {
        // Rejects a missing fallbackEvent, reporting exchangeEndpoint as the parameter name
        Intrinsics.checkNotNullParameter(fallbackEvent, exchangeEndpoint)
        blockingEventSender.sendEvent(mainEndpointEvent, force)
    }
}
