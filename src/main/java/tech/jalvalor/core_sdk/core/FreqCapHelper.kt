/*
 * Limits how often ads load for each ad unit and SSP pair by keeping a list of load timestamps per
 * pair. recordAdLoad appends the current time to the pair's list. isFreqCapped drops entries older
 * than the configured window and compares the remaining count with minWidth. The shared map and
 * each list are locked separately, so a lookup never holds both locks at once.
 */
package tech.jalvalor.core_sdk.core

import java.util.Collections

internal object FreqCapHelper {

    /**
     * Keys are "adUnitId-sspName", for example "u1-x". Lists are created only by recordAdLoad and
     * are never removed from the map.
     */
    val sspAdLoadFreqCapMap: MutableMap<String, MutableList<Long>> =
        Collections.synchronizedMap(
            mutableMapOf()
        )

    /**
     * Method to check if ad for this ssp has frequency cap or not
     */
    fun isFreqCapped(sspName: String, adUnitInfo: AdUnitInfo): Boolean {
        return try {
            val sspConfig = adUnitInfo.measurementConfigs.firstOrNull {
                it.id == sspName
            } ?: return false
            // A minWidth of zero caps the SSP outright, even before any load has been recorded.
            if (sspConfig.minWidth == 0) return true
            val sspLoadFreqCapKey = "${adUnitInfo.adUnitId}-$sspName"
            val adUnitSspAdLoadFreqCapList = synchronized(sspAdLoadFreqCapMap) {
                sspAdLoadFreqCapMap[sspLoadFreqCapKey]
            } ?: return false
            // With windowSeconds 60 and the current time at 100000 ms, minTime is 40000, so a
            // timestamp of 30000 is pruned and 50000 is kept.
            val minTime = System.currentTimeMillis() - (sspConfig.windowSeconds * 1000L)
            synchronized(adUnitSspAdLoadFreqCapList) {
                adUnitSspAdLoadFreqCapList.removeAll {
                    it < minTime
                }
                val freqCap = sspConfig.minWidth
                // The SSP is capped once the surviving count reaches minWidth; for example, 3
                // loads within the window against a minWidth of 3.
                return adUnitSspAdLoadFreqCapList.size >= freqCap
            }
        } catch (e: Throwable) {
            ErrorReporter.logError(
                e.stackTraceToString(),
                "SSP_IS_FREQ_CAP_EXCEPTION"
            )
            // Any failure is logged and treated as capped.
            return true
        }
    }

    /**
     * Method to update loading frequency cap
     */
    fun recordAdLoad(sspName: String, adUnitInfo: AdUnitInfo) {
        try {
            if (adUnitInfo.measurementConfigs.isNotEmpty()) {
                // Loads are recorded only against a config whose minWidth and windowSeconds are
                // both non-negative.
                val sspConfig = adUnitInfo.measurementConfigs.firstOrNull {
                    (it.id == sspName) && (it.minWidth >= 0) && (it.windowSeconds >= 0)
                } ?: return
                val sspLoadFreqCapKey = "${adUnitInfo.adUnitId}-$sspName"
                val adUnitSspAdLoadFreqCapList = synchronized(sspAdLoadFreqCapMap) {
                    sspAdLoadFreqCapMap.getOrPut(sspLoadFreqCapKey) {
                        Collections.synchronizedList(mutableListOf())
                    }
                }
                synchronized(adUnitSspAdLoadFreqCapList) {
                    adUnitSspAdLoadFreqCapList.add(System.currentTimeMillis())
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.logError(
                e.stackTraceToString(),
                "SSP_UPDATE_LOAD_FREQ_CAP_EXCEPTION"
            )
        }
    }
}
