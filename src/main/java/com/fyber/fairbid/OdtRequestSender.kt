/*
 * Starts at most one ODT id request per sender instance. The first call stamps the current time,
 * picks or lazily creates the event sink for the given SDK module, and registers a listener on the
 * SDK facade's dtid provider. It then asks the provider for a dtid with the app context and
 * dispatches an ODT_ID_REQUEST analytics event through that sink.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Utils
import java.util.concurrent.atomic.AtomicLong

internal class OdtRequestSender(
    val contextReference: ContextReference,
    val clockHelper: Utils.ClockHelper,
    val odtAnalyticsReporterFactory: EventDependencies
) {

    val odt = SdkFacade

    val requestTimestamp = AtomicLong(-1)

    fun requestOdtId(sdkModule: AdNetworkType) {
        // compareAndSet from -1 lets only the first caller through; every later call, for either
        // module, does nothing.
        if (requestTimestamp.compareAndSet(
                -1,
                clockHelper.currentTimeMillis
            )
        ) {
            val eventSink = with(odtAnalyticsReporterFactory) {
                // A new sink is stored back on the factory, so later callers for the same module
                // reuse it.
                when (sdkModule) {
                    AdNetworkType.FAIRBID -> fbEventSink
                        ?: EventSenderHolder(fbEventFactory, fbBlockingEventSender)
                            .also { fbEventSink = it }

                    AdNetworkType.OFFERWALL -> ofwEventSink
                        ?: EventSenderHolder(ofwEventFactory, ofwBlockingEventSender)
                            .also { ofwEventSink = it }
                }

            }

            val listener = OdtIdListener(this, eventSink)
            val dtidProvider = odt.dtidProvider
            dtidProvider.addListener(listener)

            dtidProvider.requestDtid(contextReference.getContext())

            val event = eventSink.eventFactory.createEvent(AnalyticsEventType.ODT_ID_REQUEST)
            eventSink.blockingEventSender.dispatchEvent(event, false)
        }
    }
}
