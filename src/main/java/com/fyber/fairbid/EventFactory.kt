/*
 * Builds analytics events stamped with the current time, a tracking id and device, session and
 * background details. The module chosen at construction decides which tracking id source is read
 * and which event payload type wraps the data.
 */
package com.fyber.fairbid

import android.content.Context

import com.fyber.fairbid.internal.TrackingIdUtils
import com.fyber.fairbid.internal.OfferWallTrackingIdUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.sdk.session.UserSessionManager

class EventFactory constructor(
    context: Context,
    private val module: AdNetworkType,
    private val dataHolder: AnalyticsDataHolder,
    private val clockHelper: Utils.ClockHelper,
    private val fairBidTrackingIDsUtils: TrackingIdUtils,
    private val offerWallTrackingIDsUtils: OfferWallTrackingIdUtils,
    private val userSessionManager: UserSessionManager,
    private val backgroundSignal: ActivityHolder,
) {

    /**
     * Device info is always read through the application context, whatever context the caller
     * passed in.
     */
    private val applicationContext : Context = context.applicationContext

    /**
     * Timestamp and tracking id are read at call time, so each event carries the values current
     * when it is created.
     */
    fun createEvent(event: AnalyticsEventType): AnalyticsEvent {
        return when (module) {
            // FAIR_BID events use the FairBid tracking id and the SdkSessionEvent2 payload with
            // the current user session id.
            AdNetworkType.FAIR_BID -> {
                val timestamp = clockHelper.currentTimeMillis
                val trackingId = fairBidTrackingIDsUtils.trackingId
                createEventV2(timestamp, event, dataHolder, trackingId)
            }

            // OFFER_WALL events use the offer wall tracking id and the SdkSessionEvent payload.
            AdNetworkType.OFFER_WALL -> {
                val timestamp = clockHelper.currentTimeMillis
                val trackingId = offerWallTrackingIDsUtils.trackingId
                createEventV3(timestamp, event, dataHolder, trackingId)
            }
        }
    }

    private fun createEventV2(
        timestamp: Long,
        event: AnalyticsEventType,
        dataHolder: AnalyticsDataHolder,
        trackingId: String?
    ): AnalyticsEvent {

        val deviceInfo = DeviceInfoProvider.getDeviceInfo(applicationContext)
        val sessionId = userSessionManager.getCurrentSession().id
        // The background flag is sampled when the event is built, not when it is sent.
        val isBackground = backgroundSignal.isBackground.get()

        return AnalyticsEvent(
            SdkSessionEvent2(
                event.id,
                timestamp,
                event.category,
                dataHolder,
                trackingId,
                deviceInfo,
                sessionId,
                isBackground
            )
        )
    }

    /**
     * Differs from createEventV2 only in the payload class and in where the session id comes from.
     */
    private fun createEventV3(
        timestamp: Long,
        event: AnalyticsEventType,
        dataHolder: AnalyticsDataHolder,
        trackingId: String?
    ): AnalyticsEvent {

        val deviceInfo = DeviceInfoProvider.getDeviceInfo(applicationContext)
        val sessionId = offerWallTrackingIDsUtils.trackingId
        val isBackground = backgroundSignal.isBackground.get()

        return AnalyticsEvent(
            SdkSessionEvent(
                event.id,
                timestamp,
                event.category,
                dataHolder,
                trackingId,
                deviceInfo,
                sessionId,
                isBackground
            )
        )
    }
}
