package com.fyber.fairbid

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.Locale

internal object ImpressionDataFactory {

    /**
     * A function that generates an [ImpressionData] instance based on the [NetworkResult] of a network and its impression revenue.
     *
     * @param networkResult an instance of [NetworkResult] referring to the network whose data is to be generated.
     * @param impressionRevenue a double representing the impression revenue for an ad served from a mediated network.
     * @param sessionTracker the SDK user session tracker from which session information is gathered.
     */
    fun create(
        networkResult: NetworkResult,
        impressionRevenue: Double,
        sessionTracker: UserSessionTracker
    ): ImpressionData {
        val networkModel = networkResult.networkModel
        val networkType = networkModel.networkType
        // Zero revenue is always UNDISCLOSED, even for traditional mediation. Nonzero revenue is
        // PREDICTED for traditional mediation and PROGRAMMATIC for every other type.
        val priceAccuracy =
            if (impressionRevenue == 0.0) {
                ImpressionData.PriceAccuracy.UNDISCLOSED
            } else if (networkType == NetworkType.TRADITIONAL_MEDIATION) {
                ImpressionData.PriceAccuracy.PREDICTED
            } else {
                ImpressionData.PriceAccuracy.PROGRAMMATIC
            }

        val adType = networkModel.adType
        val networkAdapter = networkResult.networkAdapter
        if (networkAdapter == null) {
            Logger.warn("ImpressionDataInternal - the network result is incorrect: it's missing network adapter. Falling back to ImpressionDataUnavailable…")
            // Without an adapter, no country, session or creative data is gathered, and a fallback
            // object is returned.
            return DefaultImpressionData(adType.placementType, 0, null, "0")
        } else {
            val demandSource = networkResult.demandSource
            val marketingName = networkAdapter.marketingName
            val marketingVersion = networkAdapter.marketingVersion
            // Only the first two network types expose their instance id
            val networkInstanceId = when (networkType.ordinal) {
                // This depends on the declaration order of NetworkType. Reordering its constants
                // changes which types expose the instance id.
                0, 1 -> networkModel.instanceId
                else -> null
            }

            val placementType = adType.placementType
            val applicationContext = SdkHolder.components.getContextReference().applicationContext
            // The country lookup is skipped when there is no application context.
            val countryIso = if (applicationContext != null) Utils.getCountryIso(
                applicationContext
            ) else null
            // A null or empty ISO gives a null code. "us" becomes "US"; Locale.ROOT keeps the
            // result independent of the device locale.
            val countryCode =
                if (countryIso != null && countryIso.isNotEmpty()) countryIso.uppercase(Locale.ROOT) else null

            val impressionId = networkResult.impressionId
            val advertiserDomain = networkResult.advertiserDomain
            val creativeId = networkResult.creativeId
            val campaignId = networkResult.campaignId
            val currentSession = sessionTracker.currentSession
            // Counts only impressions of this ad type in the current session.
            val numberOfImpressions = currentSession.impressionsFor(adType)
            // The model id as a string becomes adUnitId. The reported network name is the
            // adapter's marketing name instead.
            val networkName = networkModel.id.toString()

            return ImpressionDataInternal(
                revenue = impressionRevenue,
                priceAccuracy = priceAccuracy,
                demandSource = demandSource,
                networkName = marketingName,
                networkVersion = marketingVersion,
                networkInstanceId = networkInstanceId,
                placementType = placementType,
                countryCode = countryCode,
                impressionId = impressionId,
                advertiserDomain = advertiserDomain,
                creativeId = creativeId,
                campaignId = campaignId,
                numberOfImpressions = numberOfImpressions,
                adUnitId = networkName
            )
        }
    }
}
