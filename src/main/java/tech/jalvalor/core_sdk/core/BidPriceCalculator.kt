package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.core.AdUtils.isDateWithinDays

import java.util.Collections
import kotlin.math.ceil
import kotlin.random.Random
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Bid price calculator that determines bid values for advertisements.
 *
 * This calculator uses historical performance data, click-through rates,
 * and configured adjustment factors to determine bid prices for ad requests.
 */
object BidPriceCalculator {
    /**
     * Sorted bids keyed by ad request id, so repeated sorts for one request return the same list
     * and the same prices.
     */
    val cachedList = Collections.synchronizedMap(
        mutableMapOf<String, List<SspBid>>()
    )

    /**
     * Calculate the bid price for an ad unit from a specific SSP.
     *
     * This method analyzes historical performance data, applies various
     * adjustment factors, and returns the calculated bid price.
     *
     * @param adUnitInfo The ad unit configuration.
     * @param sspName The name of the SSP to calculate bid for.
     * @param adRequestId The unique identifier for this ad request.
     * @param minBid The caller's base bid; the adaptive adjustment applies only when it is zero.
     * @param defaultBid The default bid price to use as fallback.
     * @return The calculated bid price.
     */
    fun calculateBidPrice(
        adUnitInfo: AdUnitInfo,
        sspName: String,
        adRequestId: String,
        minBid: Double,
        defaultBid: Double,
    ): Double {
        try {
            // ids and ratios are parallel lists. Each id is parsed as a day window and paired with
            // the ratio at the same index. Empty or unequal lists skip this path and use the
            // all-time estimate below.
            if (adUnitInfo.ids.isNotEmpty() && adUnitInfo.ratios.isNotEmpty() && adUnitInfo.ids.size == adUnitInfo.ratios.size) {
                // Each snapshot holds this SSP's settings from every stats group dated within the
                // window. With ascending ids, each snapshot contains the previous one. A
                // non-numeric id throws, is reported, and the all-time path runs.
                var snapshots = adUnitInfo.ids.map { id ->
                    val days = id.toInt()
                    val selected = mutableListOf<AdSettings>()
                    synchronized(AdStatsRecorder.stats) {
                        AdStatsRecorder.stats.adUnits.filter { it.label.isDateWithinDays(days) }.forEach { adUnit ->
                            adUnit.items.toList()
                                .firstOrNull { it.label == adUnitInfo.adUnitId }
                                ?.sspSettings
                                ?.toList()
                                ?.firstOrNull { it.sspName == sspName }
                                ?.let {
                                    selected.add(it)
                                }
                        }
                    }

                    return@map selected
                }
                val totalBidPrices = snapshots.map { it.sumOf { it.bidValue } }
                val totalShownCounts = snapshots.map { it.sumOf { it.counts.shown } }
                // Subtracting the previous cumulative total leaves only the band between two
                // windows. Example: ids 1 and 7 with bid totals 2.0 and 5.0 and shown totals 100
                // and 300 give bands 2.0/100 and 3.0/200.
                val adjustedBidPrices = totalBidPrices.mapIndexed { index, curr ->
                    val prev = if (index > 0) totalBidPrices[index - 1] else 0.0
                    curr - prev
                }
                val adjustedShownCounts = totalShownCounts.mapIndexed { index, curr ->
                    val prev = if (index > 0) totalShownCounts[index - 1] else 0L
                    curr - prev
                }
                // Per-band eCPM less the band's ratio: 3.0/200*1000 = 15, and with ratio 0.2 that
                // gives 12. A band with no impressions contributes 0.0.
                val pricePerImpression = adjustedBidPrices.mapIndexed { index, price ->
                    val adjCount = adjustedShownCounts[index]
                    val perImpression = if (adjCount > 0) price / adjCount else 0.0
                    (perImpression * 1000) * (1 - adUnitInfo.ratios[index])
                }

                // Zero and negative band prices are dropped, including negative differences when a
                // later window holds less than an earlier one.
                val totalPrice = pricePerImpression.filter {
                    it > 0
                }

                // Once this path is taken it always returns, even 0.0, so the adaptive bid below
                // is not reached.
                if (totalPrice.isEmpty()) {
                    return 0.0
                }

                return totalPrice.average()
            }
        } catch (e: Throwable) {
            // Failures here are reported and fall through to the all-time estimate instead of
            // returning.
            val text = e.stackTraceToString()
            ErrorReporter.logErrorWithDefaults(
                text,
                "BID_PRICE_EXCEPTION"
            )
        }
        try {
            // All-time estimate across every stats group, regardless of date.
            val spStats = synchronized(AdStatsRecorder.stats) {
                AdStatsRecorder.stats.adUnits.mapNotNull { group ->
                    group.items.toList().firstOrNull { it.label == adUnitInfo.adUnitId }?.sspSettings?.toList()?.firstOrNull { it.sspName == sspName }
                }
            }

            val totalBid = spStats.sumOf { it.bidValue }
            val totalShow = spStats.sumOf { it.counts.shown }
            val eCPM = if (totalShow > 0) totalBid / totalShow else 0.0
            val measurement = adUnitInfo.measurements.firstOrNull { it.id == sspName }
            val ratio = measurement?.durationRatio ?: ApiCache.config.defaultAdRatio
            // Example: a bid total of 3.0 over 600 shown is 0.005 per impression, 5.0 per
            // thousand, and with ratio 0.2 gives 4.0.
            val bidPrice = (eCPM * 1000) * (1 - ratio)
            val adjustedBid: Double

            // Adaptive bidding needs the global switch, a zero minBid and an adjustStep strictly
            // between 0 and 1. Otherwise defaultBid competes with the estimate.
            if (ApiCache.config.enabled && minBid == 0.0 && adUnitInfo.adjustStep > 0.0 && adUnitInfo.adjustStep < 1.0) {
                // One throttle record per ad unit, created on first use and reused for later
                // requests.
                val d = synchronized(ApiCache.throttleState) {
                    ApiCache.throttleState.records.firstOrNull { it.key == adUnitInfo.adUnitId }
                } ?: EventRecord(adUnitInfo.adUnitId).also {
                    ApiCache.throttleState.records.add(it)
                }
                // A zero weight is treated as unset and seeded from defaultBid. If defaultBid is
                // zero, the weight stays zero.
                if (d.weight == 0.0) {
                    d.weight = defaultBid
                }

                // A pending ratio is converted once into a decayed bias and then cleared, so the
                // decay is not reapplied. Example: ratio 2.0 with decayRate 0.25 gives bias 1.5.
                if (d.ratio != 0.0) {
                    d.bias = d.ratio * (1 - adUnitInfo.decayRate)
                    d.ratio = 0.0
                }

                if (adUnitInfo.smoothingEnabled && d.bias != 0.0) {
                    if (shouldRefreshConfig(adUnitInfo)) {
                        val defaultAdRate = 1.0 - adUnitInfo.defaultPublisherRatio
                        // Grosses the bias up by the publisher share and rounds up to cents: bias
                        // 1.5 with defaultPublisherRatio 0.3 gives ceil(214.28) / 100 = 2.15.
                        val adjustPrice =
                            ceil(d.bias * 100 / defaultAdRate) / 100.0

                        adjustedBid = adjustPrice
                    } else {
                        adjustedBid = d.bias
                    }
                } else {
                    // The weight is adjusted at most once per ad request id, so several SSPs
                    // priced for the same request see the same weight.
                    if (d.sspKey != adRequestId) {
                        d.sspKey = adRequestId
                        val stats = synchronized(AdStatsRecorder.stats) {
                            AdStatsRecorder.stats.adUnits.mapNotNull { group ->
                                group.items.toList().firstOrNull { it.label == adUnitInfo.adUnitId }
                            }
                        }


                        val totalShows = stats.sumOf { it.counts.shown }.toDouble()
                        val totalClicks = stats.sumOf { it.counts.clicked }.toDouble()
                        // With no impressions, CTR counts as 1.0, which can pass the high
                        // threshold.
                        val ctr = if (totalShows == 0.0) 1.0 else totalClicks / totalShows

                        val totalFailures = stats.sumOf { it.counts.failed }.toDouble()
                        // The record's own counters take precedence when both are non-zero. With
                        // no clicks, the fail rate is 1.0.
                        val failRate = if (d.createdAt != 0L && d.sizeBytes != 0L) d.createdAt.toDouble() / (d.createdAt + d.sizeBytes)
                        else if (totalClicks == 0.0) 1.0
                        else totalFailures / totalClicks

                        // Multiplicative step: weight 1.0 with adjustStep 0.1 becomes 1.1 on a
                        // raise or 0.9 on a lower. Between the thresholds it is unchanged.
                        if (ctr > adUnitInfo.highThreshold && failRate < adUnitInfo.lowCtrThreshold) {
                            d.weight = d.weight * (1.0 + adUnitInfo.adjustStep)
                        } else if (ctr < adUnitInfo.lowThreshold && failRate > adUnitInfo.highCtrThreshold) {
                            d.weight = d.weight * (1.0 - adUnitInfo.adjustStep)
                        }
                    }
                    // minScale is a floor on the adaptive bid.
                    adjustedBid = maxOf(d.weight, adUnitInfo.minScale)
                }
            } else {
                adjustedBid = defaultBid
            }
            // The larger of the historical estimate and the adjusted bid wins.
            return maxOf(bidPrice, adjustedBid)
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "GET_BID_OLD_EXCEPTION"
            )
            // On any failure the caller's defaultBid is returned unchanged.
            return defaultBid
        }
    }

    /**
     * Calculate the valuation for a specific SSP based on historical performance.
     *
     * @param adUnitInfo The ad unit configuration.
     * @param ssp The SSP to calculate valuation for.
     * @return The calculated valuation score.
     */
    fun calculateValuation(
        adUnitInfo: AdUnitInfo,
        ssp: SSP
    ) = try {
        val spStats = synchronized(AdStatsRecorder.stats) {
            AdStatsRecorder.stats.adUnits.toList().mapNotNull { group ->
                group.items.toList().firstOrNull { it.label == adUnitInfo.adUnitId }?.sspSettings?.toList()?.firstOrNull { it.sspName == ssp.name }
            }
        }
        val requestCount = spStats.sumOf { it.counts.shown }
        val totalClicks = spStats.sumOf { it.counts.clicked }
        // Without clicks or impressions, CTR defaults to 0.01 rather than zero, so the valuation
        // stays non-zero.
        val ctr = if (totalClicks == 0L || requestCount == 0L) {
            0.01
        } else {
            totalClicks.toDouble() / requestCount
        }
        val totalBidValue = spStats.sumOf { it.bidValue }
        val revenueEvents = spStats.sumOf { it.fallbackCount }

        val measurement = adUnitInfo.measurements.firstOrNull { it.id == ssp.name }

        val ratio = measurement?.minVisibleRatio ?: adUnitInfo.defaultValuation

        // fallbackCount is the divisor here, not shown. Example: a bid total of 2.0 over
        // fallbackCount 400 gives 5.0. With no count, the configured ratio stands in.
        val epcm = if (revenueEvents > 0L) {
            totalBidValue * 1000 / revenueEvents
        } else {
            ratio
        }

        // An SSP absent from ssps, or without a matching weight entry, gets weight 1.0. A failure
        // gives 0.0 and zeroes the whole valuation.
        val weight = try {
            val sspIndex = adUnitInfo.ssps.indexOf(ssp.name)
            if (sspIndex >= 0) {
                adUnitInfo.weights.getOrNull(sspIndex)?.toDouble() ?: 1.0
            } else {
                1.0
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "WEIGHT_EXCEPTION"
            )
            0.0
        }
        // Example: weight 2, epcm 5.0 and CTR 0.02 give 0.2.
        weight * epcm * ctr
    } catch (e: Throwable) {
        ErrorReporter.logErrorWithDefaults(
            e.stackTraceToString(),
            "VALUATION_EXCEPTION"
        )
        0.0
    }

    /**
     * Publisher eCPM for a cached ad. When the config is stale, the share eCpm * (1 - ratio) is
     * used only if it beats minEcpm; otherwise the full eCpm is used. Example: eCpm 10 and ratio 0.3
     * give 7, returned for minEcpm 5, while minEcpm 8 returns 10. Failures give 0.0.
     */
    fun getPublisherEcpm(
        cacheAd: CachedAd,
        minEcpm: Double
    ) = try {
        val measurement = cacheAd.adUnitInfo.measurements.firstOrNull { it.id == cacheAd.sspName }

        val ratio = measurement?.visibleAreaRatio ?: cacheAd.adUnitInfo.defaultPublisherRatio

        if (shouldRefreshConfig(cacheAd.adUnitInfo)) {
            val adRatio = 1.0 - ratio
            val originECPM = cacheAd.metadata.eCpm
            val pubECPM =
                originECPM * adRatio

            if (pubECPM > minEcpm) {
                pubECPM
            } else {
                originECPM
            }
        } else {
            cacheAd.metadata.eCpm
        }
    } catch (e: Throwable) {
        ErrorReporter.logErrorWithDefaults(
            e.stackTraceToString(),
            "PUBLISHER_ECpm_EXCEPTION"
        )
        0.0
    }

    /**
     * Get the final bid price for an SSP considering minimum bid requirements.
     *
     * @param ssp The SSP to calculate bid for.
     * @param minBid The minimum bid price.
     * @param adUnitInfo The ad unit configuration.
     * @param adRequestId The unique identifier for this ad request.
     * @param defaultBid The default bid price.
     * @return The final bid price.
     */
    fun getBidPrice(
        ssp: SSP,
        minBid: Double,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        defaultBid: Double
    ): Double {
        try {
            val measurement =
                adUnitInfo.measurements.firstOrNull { it.id == ssp.name }

            val sspDefaultBid =
                measurement?.minVisibleRatio ?: adUnitInfo.defaultValuation

            val bidPrice = if (shouldRefreshConfig(adUnitInfo)) {
                // Argument order matters: defaultBid goes into calculateBidPrice's minBid, so the
                // adaptive step runs only when defaultBid is zero, and sspDefaultBid becomes that
                // call's fallback.
                calculateBidPrice(adUnitInfo, ssp.name, adRequestId, defaultBid, sspDefaultBid)
            } else {
                sspDefaultBid
            }

            // The result is never below minBid or defaultBid, except for the 0.0 returned on
            // failure.
            return maxOf(minBid, maxOf(defaultBid, bidPrice))
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "GET_BID_PRICE_EXCEPTION"
            )
            return 0.0
        }
    }

    /**
     * Sort SSPs by their priority and valuation, floor-price capable SSPs first.
     *
     * @param ssps List of selected SSPs.
     * @param adUnitInfo The ad unit configuration.
     * @param adRequestId The unique identifier for this ad request.
     * @param cb The metadata supplying the bid floor.
     * @param minBid The base bid used to derive each SSP's default bid.
     * @return Sorted list of SspBid objects.
     */
    fun sortSspSelection(
        ssps: List<SSP>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        cb: AdMetadata,
        minBid: Double
    ): List<SspBid> {
        try {
            // A request id already sorted returns the stored list without recomputing bids.
            if (cachedList.containsKey(adRequestId)) {
                return cachedList[adRequestId] ?: emptyList()
            }

            val sortedSSPs = mutableListOf<SSP>()
            // Insertion sort: each SSP goes before the first placed SSP it beats, or at the end.
            ssps.forEach { currentSSP ->
                var inserted = false
                val currentHasFewImpressions = hasFewImpressions(currentSSP, adUnitInfo.adUnitId)
                for (i in sortedSSPs.indices) {
                    val existingSSP = sortedSSPs[i]
                    val existingHasFewImpressions = hasFewImpressions(existingSSP, adUnitInfo.adUnitId)

                    val shouldInsertBefore = when {
                        // SSPs with fewer than five impressions go first. Two of them are ordered
                        // by coin flip, so their order varies between requests.
                        currentHasFewImpressions && existingHasFewImpressions -> Random.nextBoolean()
                        currentHasFewImpressions -> true
                        existingHasFewImpressions -> false
                        else -> {
                            // Both valuations are recomputed for every comparison, each taking the
                            // stats lock. The strict comparison keeps equal valuations in input
                            // order.
                            val currentValuation = calculateValuation(adUnitInfo, existingSSP)
                            val newValuation = calculateValuation(adUnitInfo, currentSSP)
                            currentValuation < newValuation
                        }
                    }
                    if (shouldInsertBefore) {
                        sortedSSPs.add(i, currentSSP)
                        inserted = true
                        break
                    }
                }

                if (!inserted) {
                    sortedSSPs.add(currentSSP)
                }
            }

            // The partition keeps the sorted order inside each group: floor-capable SSPs first,
            // then the rest.
            val floorSSPs = sortedSSPs.filter {
                it.canSetFloorPrice()
            }
            val scoreSSPs = sortedSSPs.filter {
                !it.canSetFloorPrice()
            }

            val list = arrayListOf<SspBid>()
            (floorSSPs + scoreSSPs).forEach { ssp ->
                val measurement =
                    adUnitInfo.measurements.firstOrNull { it.id == ssp.name }
                val publisherEcpm =
                    if (shouldRefreshConfig(adUnitInfo)) {
                        val ratio = measurement?.visibleAreaRatio ?: adUnitInfo.defaultPublisherRatio
                        // Grosses minBid up by the publisher share, rounded up to cents: minBid
                        // 1.0 with ratio 0.3 gives ceil(142.86) / 100 = 1.43.
                        val defaultBid =
                            ceil(minBid * 100 / (1 - ratio)) / 100.0
                        defaultBid
                    } else minBid

                // cb.bidFloor becomes the hard minimum and the grossed-up value the default bid.
                list.add(
                    SspBid(
                        ssp = ssp,
                        price = getBidPrice(
                            ssp, cb.bidFloor, adUnitInfo,
                            adRequestId,
                            publisherEcpm
                        )
                    )
                )
            }

            // Empty request ids are not cached, so each such call sorts again.
            if (adRequestId.isNotEmpty()) {
                cachedList[adRequestId] = list
            }
            return list
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "SORT_SSP_SELECTION_EXCEPTION"
            )
        }
        // After a failure nothing is cached and an empty list is returned.
        return emptyList()
    }

    /**
     * Check whether an SSP has fewer than five recorded impressions for this ad unit,
     * in which case it is placed ahead of the others.
     *
     * @param ssp The SSP to check.
     * @param adUnitId The ad unit identifier.
     * @return true if the SSP has fewer than five impressions, false otherwise.
     */
    fun hasFewImpressions(ssp: SSP, adUnitId: String): Boolean {
        try {
            val total = synchronized(AdStatsRecorder.stats) {
                // Impressions are summed across every stats group, regardless of date.
                AdStatsRecorder.stats.adUnits.sumOf { group ->
                    val spStats =
                        group.items.toList().firstOrNull { it.label == adUnitId }?.sspSettings?.toList()?.firstOrNull { it.sspName == ssp.name }
                    spStats?.counts?.shown ?: 0L
                }
            }
            return total < 5
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "IS_GOD_EXCEPTION"
            )
        }
        // A failure reports false, so the SSP is ranked by valuation instead of forced first.
        return false
    }

}
