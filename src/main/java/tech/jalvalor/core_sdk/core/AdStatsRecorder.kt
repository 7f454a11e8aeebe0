/*
 * Keeps ad statistics in memory as a tree: `stats` holds one node per day label from
 * `ApiCache.getTodayDate()`, each with ad unit entries, each with per-SSP entries, while
 * `inHouseStats` is a flat list keyed by bid key. Only `recordRequest`, `recordSspRequest` and
 * `recordLaunchTime` create missing day, unit or SSP nodes; the impression, revenue, load and
 * failure recorders only update nodes that already exist and otherwise stop silently. A day's unit
 * and SSP must therefore be registered through those creating calls before later events for them
 * are counted. Each lookup or insert into a list is done under that list's own lock. Each public
 * method catches any `Throwable` and passes its stack trace to `ErrorReporter` with a
 * method-specific tag, so callers never see an exception.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max
import kotlin.math.min

/**
 * Collects and maintains advertising statistics.
 *
 * This singleton tracks ad performance metrics including requests, impressions,
 * clicks, revenue, and timing data for each ad unit and SSP combination,
 * grouped by date.
 */
internal object AdStatsRecorder {
    /**
     * Advertising statistics payload, grouped by date.
     */
    var stats = RequestPayload()

    /**
     * List of ad unit identifiers that have been shown.
     * Used to track unique ad units for launch time calculations.
     */
    private val adUnitShownList = Collections.synchronizedList(mutableListOf<String>())

    /**
     * Reference timestamp for launch time calculations.
     */
    val lastLaunchTime: AtomicLong = AtomicLong(0L)

    /**
     * In-house advertising statistics.
     * Tracks performance specifically for in-house ad network.
     */
    var inHouseStats = AdItemList()

    /** The in-house statistics, read as apiEndpoints. */
    val apiEndpoints: AdItemList get() = inHouseStats

    fun recordImpression(
        context: Context,
        adUnitId: String,
        sspName: String,
        bid: BidInfo?
    ) {
        // In-house counting happens only when the SSP name is exactly "13" and a bid is supplied.
        val isLimited = sspName == "13"
        // Work with in-house stats
        try {
            if (isLimited && bid != null) {
                // Find-or-create runs under the list lock, so two concurrent calls with the same
                // bid key end up sharing one entry instead of adding two.
                val inHouseEntry = synchronized(inHouseStats.items) {
                    inHouseStats.items.find { it.key == bid.key }
                        ?: AdUnitPayload(bid.key).also {
                            inHouseStats.items.add(it)
                        }
                }
                inHouseEntry.impressions++

                // track in-house ad impressions
                if (bid.rank > 0 && bid.count > 0) {
                    // The frequency capper is told only when both rank and count are positive, so
                    // a bid with rank 0 still counts as an impression here.
                    FrequencyCapper.recordInHouseImpression(bid)
                }
                // 3600000 ms is one hour. With a last fetch time of 0, or one more than an hour
                // old, a `NetworkMonitor` is built around a `ConfigFetchLauncher`, and the object
                // is not kept here.
                if (ApiCache.fetchState.lastFetchTime < System.currentTimeMillis() - 3600000L) {
                    NetworkMonitor(context, ConfigFetchLauncher(context, false, true))
                }
            }
        } catch (e: Throwable) {
            // A failure in the in-house part is logged, and the date-based counting below still
            // runs.
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "SET_IN_HOUSE_STATS_EXCEPTION")
        }

        // Work with adstats
        try {
            // find by date
            val formattedDate = ApiCache.getTodayDate()
            // `synchronized` is inline, so this `return` leaves `recordImpression` itself. With no
            // node for today, nothing is counted in `stats`.
            val ads = synchronized(AdStatsRecorder.stats.items) {
                AdStatsRecorder.stats.items.find { it.label == formattedDate } ?: return
            }
            // find by product
            val product = synchronized(ads.items) {
                // Unit-level impression counters are raised before the SSP lookup, so an
                // impression for an unregistered SSP still counts at unit level.
                ads.items.find { it.adUnitId == adUnitId } ?: return
            }
            // update counts
            product.counts.impressions++
            product.inHouseCounts.impressions++
            // find by ssp
            val sspStats = synchronized(product.ssps) {
                product.ssps.find { it.sspName == sspName } ?: return
            }
            // update counts
            sspStats.requestCounts.impressions++
            sspStats.inHouseCounts.impressions++
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "SET_IMPRESSION_DATA_EXCEPTION")
        }
    }

    /**
     * Clicks are counted only for SSP "13" with a bid. A config fetch is started only when the
     * last fetch is more than an hour old.
     */
    fun recordClick(context: Context, sspName: String, bid: BidInfo?) {
        val isLimited = sspName == "13"
        try {
            if (isLimited) {
                if (bid != null) {
                    // Clicks go only to the in-house entry, which is found or created as for
                    // impressions. No date-based counter is touched.
                    val inHouseEntry = synchronized(inHouseStats.items) {
                        inHouseStats.items.find { it.key == bid.key }
                            ?: AdUnitPayload(bid.key).also {
                                inHouseStats.items.add(it)
                            }
                    }
                    inHouseEntry.clicks++
                    if (ApiCache.fetchState.lastFetchTime < System.currentTimeMillis() - 3600000L) {
                        NetworkMonitor(
                            context,
                            ConfigFetchLauncher(context, false, true)
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "SET_CLICK_DATA_EXCEPTION")
        }
    }

    /**
     * Creates the day and unit nodes if missing. The time since `lastLaunchTime` is recorded once
     * per ad unit for as long as `adUnitShownList` keeps it, whatever the day. For example,
     * lastLaunchTime 1000 and now 4500 add 3500 to totalMs. If lastLaunchTime is still 0, the
     * difference is the whole current epoch time in ms.
     */
    fun recordLaunchTime(adUnitId: String) {
        if (adUnitId.isEmpty()) return
        try {
            // find by date
            val formattedDate = ApiCache.getTodayDate()
            val timeDiff = System.currentTimeMillis() - lastLaunchTime.get()

            val ads = synchronized(stats.items) {
                stats.items.find { it.label == formattedDate }
                    ?: AdUnit(formattedDate).also { stats.items.add(it) }
            }
            // find by product
            val product = synchronized(ads.items) {
                ads.items.find { it.adUnitId == adUnitId }
                    ?: AdEntry(adUnitId).also { ads.items.add(it) }
            }
            // make sure we only do this once
            synchronized(adUnitShownList) {
                // Check and add share one lock, so concurrent calls for the same unit record
                // timing only once.
                if (!adUnitShownList.contains(adUnitId)) {
                    adUnitShownList.add(adUnitId)
                    // update timing
                    val timing = product.launchTime
                    timing.totalMs += timeDiff
                    // `count` goes with `totalMs`, so the average is totalMs / count. For example,
                    // 3500 and 1500 over two launches average 2500 ms.
                    timing.count++
                    timing.maxMs = max(timing.maxMs, timeDiff)
                    timing.minMs = min(timing.minMs, timeDiff)
                }
            }
            // update counts
            product.inHouseCounts.requests++
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "SET_LAUNCH_TIME_DATA_EXCEPTION")
        }
    }

    /**
     * Only existing nodes are updated. Revenue is added to the unit before the SSP lookup, so an
     * unregistered SSP still counts at unit level. Two calls of 0.5 give revenue 1.0 and
     * revenueEvents 2.
     */
    fun recordRevenue(adUnitId: String, sspName: String, revenue: Double) {
        if (adUnitId.isEmpty()) return
        try {
            // find by date
            val formattedDate = ApiCache.getTodayDate()
            val ads = synchronized(stats.items) {
                stats.items.find { it.label == formattedDate } ?: return
            }
            // find by product
            val product = synchronized(ads.items) {
                ads.items.find { it.adUnitId == adUnitId } ?: return
            }
            // update revenue
            product.revenue += revenue
            // The event count lets a per-event average be derived, such as revenue /
            // revenueEvents.
            product.revenueEvents++
            // find by ssp
            val sspData = synchronized(product.ssps) {
                product.ssps.find { it.sspName == sspName } ?: return
            }
            // update revenue
            sspData.revenue += revenue
            sspData.revenueEvents++
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "SET_REVENUE_DATA_EXCEPTION")
        }
    }

    /**
     * `start` is an epoch-millisecond timestamp taken by the caller. Start 10000 and now 10250 add
     * 250 ms to the SSP's failure timing. Nothing is recorded unless `recordSspRequest` already
     * created this SSP under today's unit.
     */
    fun recordFailedToLoad(adUnitId: String, sspName: String, start: Long) {
        if (adUnitId.isEmpty()) return
        try {
            // calculate timing
            val timeDiff = System.currentTimeMillis() - start
            // find by date
            val formattedDate = ApiCache.getTodayDate()
            val ads = synchronized(stats.items) {
                stats.items.find { it.label == formattedDate } ?: return
            }
            // find by product
            val product = synchronized(ads.items) {
                ads.items.find { it.adUnitId == adUnitId } ?: return
            }
            // find by ssp
            val sspStats = synchronized(product.ssps) {
                // There is no unit-level failure counter, so a missing SSP node means the event is
                // dropped entirely.
                product.ssps.find { it.sspName == sspName } ?: return
            }
            // update timing stats
            val timing = sspStats.failedTiming
            timing.totalMs += timeDiff
            timing.count++
            timing.maxMs = max(timing.maxMs, timeDiff)
            timing.minMs = min(timing.minMs, timeDiff)
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "SET_FAILED_TO_LOAD_DATA_EXCEPTION")
        }
    }

    /**
     * This is the only method that creates SSP nodes, which the load, failure, impression and
     * revenue recorders need. Empty unit or SSP names are ignored.
     */
    fun recordSspRequest(adUnitId: String, sspName: String, inHouseOnly: Boolean) {
        // check
        if (adUnitId.isEmpty() || sspName.isEmpty()) return
        try {
            // find by date
            val formattedDate = ApiCache.getTodayDate()
            val ads = synchronized(stats.items) {
                stats.items.find { it.label == formattedDate }
                    ?: AdUnit(formattedDate).also { stats.items.add(it) }
            }
            // find by product
            val product = synchronized(ads.items) {
                ads.items.find { it.adUnitId == adUnitId }
                    ?: AdEntry(adUnitId).also { ads.items.add(it) }
            }
            // find by ssp
            val sspData = synchronized(product.ssps) {
                product.ssps.find { it.sspName == sspName }
                    ?: AdSettings2(sspName).also { product.ssps.add(it) }
            }
            // update counts
            sspData.requestCounts.requests++
            if (inHouseOnly) sspData.inHouseCounts.requests++
        } catch (e: Throwable) {
            // `requestCounts` rises on every call, while `inHouseCounts` rises only when
            // `inHouseOnly` is true, so the in-house count is never larger than the total count.
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "SET_SSP_REQUEST_DATA_EXCEPTION")
        }
    }

    /**
     * Load time runs from `start` to now. Start 2000 and now 2300 add 300 ms to `loadedTiming`.
     * Missing day or unit nodes stop the call before anything is counted.
     */
    fun recordLoaded(adUnitId: String, sspName: String, inHouseOnly: Boolean, start: Long) {
        // check
        if (adUnitId.isEmpty() || sspName.isEmpty()) return
        try {
            // calculate timing
            val timeDiff = System.currentTimeMillis() - start
            // find by date
            val formattedDate = ApiCache.getTodayDate()
            val ads = synchronized(stats.items) {
                stats.items.find { it.label == formattedDate } ?: return
            }
            // find by product
            val product = synchronized(ads.items) {
                // Unit-level loaded counts are raised before the SSP lookup, so they still count
                // when the SSP node is missing, but the timing is then skipped.
                ads.items.find { it.adUnitId == adUnitId } ?: return
            }
            // update counts
            product.counts.loaded++
            if (inHouseOnly) product.inHouseCounts.loaded++
            // find by ssp
            val sspData = synchronized(product.ssps) {
                product.ssps.find { it.sspName == sspName } ?: return
            }
            // update counts
            sspData.requestCounts.loaded++
            if (inHouseOnly) sspData.inHouseCounts.loaded++
            // update loading stats
            val loadingTiming = sspData.loadedTiming
            loadingTiming.totalMs += timeDiff
            loadingTiming.count++
            loadingTiming.maxMs = max(loadingTiming.maxMs, timeDiff)
            loadingTiming.minMs = min(loadingTiming.minMs, timeDiff)
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "SET_LOADED_DATA_EXCEPTION")
        }
    }

    /**
     * Creates today's node and the unit entry if needed, but never an SSP node, and raises only
     * the unit's total request count.
     */
    fun recordRequest(adUnitId: String) {
        // check
        if (adUnitId.isEmpty()) return
        try {
            // find by date
            val formattedDate = ApiCache.getTodayDate()
            val ads = synchronized(stats.items) {
                stats.items.find { it.label == formattedDate }
                    ?: AdUnit(formattedDate).also { stats.items.add(it) }
            }
            // find by product
            val product = synchronized(ads.items) {
                ads.items.find { it.adUnitId == adUnitId }
                    ?: AdEntry(adUnitId).also { ads.items.add(it) }
            }
            // update counts
            product.counts.requests++
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "SET_REQUEST_DATA_EXCEPTION")
        }
    }

}
