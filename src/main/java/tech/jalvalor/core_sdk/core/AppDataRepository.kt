package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.core.AdUtils.splitTokenParts

import android.content.Context
import android.telephony.TelephonyManager
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Repository that persists SDK configuration and state in a preferences DataStore.
 * Errors other than I/O errors are reported through [ErrorReporter].
 */
internal class AppDataRepository(private val context: Context) {
    /**
     * Retrieves the country code.
     *
     * This method attempts to fetch the country code from the local DataStore first.
     * If it is not available, the network country ISO reported by the telephony manager is used.
     * In case of null or empty values, a "default" country code is used,
     * and the country code is persisted for future use.
     *
     * @return A String representing the determined country code.
     */
    suspend fun getCountryCode(context: Context): String {
        val cachedCountryCode = try {
            // This parameter shadows the class's context. Both reach the same store, because the
            // preferencesDataStore delegate keeps one DataStore instance per process.
            context.dataStoreDelegate.data.first()[countryCodeKey]
        } catch (e: Throwable) {
            // I/O failures count as a cache miss and are not reported. Every other failure is
            // logged, and the method still falls back to the telephony lookup.
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "GET_COUNTRY_CODE_EXCEPTION")
            }
            null
        }
        // A stored value is returned as-is, including "default". Once anything is stored, the
        // telephony manager is not asked again until the key changes.
        if (cachedCountryCode != null) return cachedCountryCode // Return existing country code in cache

        // Obtain country code from Telephony Manager
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // This uses plain let, not ?.let, so a missing TelephonyManager gives null here.
        // isNullOrEmpty turns that into "default".
        val countryCodeInfo = telephonyManager?.networkCountryIso.let {
            if (it.isNullOrEmpty()) "default" else it // It should not be null or an empty string. Therefore, we set it as default
        }

        // setCountryCode swallows its own errors, so the value is returned even if persisting it
        // failed.
        setCountryCode(countryCodeInfo) // Persist country code for future use
        return countryCodeInfo
    }

    /**
     * Retrieves and saves the API configuration using the provided API key.
     *
     * This method performs the following steps:
     * 1. Parses the API key to extract necessary components.
     * 2. Validates the parsed components and fetches the configuration if valid.
     * 3. Decodes the response to retrieve AdConfigResponse.
     * 4. Constructs AdUnitInfo objects based on the decoded response and defined mappings.
     * 5. Merges the new ad units with existing ones, avoiding duplicates.
     * 6. Saves the updated configuration back to datastore.
     * 7. Saves the country code, sets the current SDK version and clears stale values.
     *
     * Handles exceptions and logs errors for debugging purposes.
     *
     * @param apiKey The API key used to fetch the configuration.
     */
    suspend fun fetchAndSaveApiConfig(apiKey: String) {
        // Any exception anywhere below (a bad toInt, a short string in substring, a decode error)
        // aborts the whole update. Nothing further is saved; only non-I/O errors are reported.
        try {
            val (randomKey, encryptedResult) = apiKey.splitTokenParts()

            // Ensure both keys are not empty
            if (randomKey.isNotEmpty() && encryptedResult.isNotEmpty()) {
                val responseText = ApiCache.decryptAes(encryptedResult, randomKey) // Fetch configuration

                // Only the exact text "{}" counts as empty. Any other body, even whitespace around
                // braces, goes on to decoding.
                if (responseText == "{}") { // Empty response handling
                    ErrorReporter.logErrorWithDefaults("$randomKey - $encryptedResult", "GET_API_SAVE_ERROR_EMPTY_RESPONSE")
                    return
                }

                // If decoding fails, control jumps to the catch below. ApiCache, the store and the
                // country code stay unchanged.
                val decodedResponse = json.decodeFromString<AdConfigResponse>(responseText) // JSON response
                val constructedAdUnits = mutableListOf<AdUnitInfo>() // List of constructed ad units

                // iterating through ad units
                for (b in decodedResponse.b) { // Iterating through all the ad units in response
                    // Keys are tried in mapOf insertion order. One response entry yields one
                    // AdUnitInfo per ad type of every key its id contains. For example, an id
                    // containing "BAN_50_320" and "_AND_" produces two units, one for B and one
                    // for Unified.
                    for ((key, adTypes) in adTypesByKey) { // Checking with expected ad unit types in SDK
                        val localId = b.a // Local id of ad unit
                        for (adType in adTypes) { // Checking for multiple ad types under one entry
                            if (localId.contains(key)) {
                                val containsAndSymbol = localId.contains("_AND_")
                                if (containsAndSymbol) { // Only ids containing _AND_ are built
                                    // Building AdUnitInfo for each possible unit
                                    val allAspectRatios = b.f.substring(1, b.f.length-1).split(",").toMutableList() // Drop first and last character
                                    // The first and last characters are dropped, as for the aspect
                                    // ratios above. Items that are not integers become 0, so
                                    // "[1,2,x]" gives [1, 2, 0]. A string shorter than two
                                    // characters throws and aborts the update.
                                    val allCrs = b.g.substring(1, b.g.length-1).split(",").map {  // Drop first and last character, and convert to int
                                        try { // Try to convert to int, if not possible, return 0
                                            it.toInt()
                                        } catch (e: NumberFormatException) {
                                            0
                                        }
                                    }.toMutableList()
                                    // Each entry in al is "<int>-<percent>". "3-25,5-50" gives
                                    // impressionDistribution [3, 5] and thresholdDistribution
                                    // [0.25, 0.5]. Entries without exactly one hyphen are skipped,
                                    // but a non-numeric part throws.
                                    val splitArray = b.al.split(",") // Split the string by comma
                                    // Parse into Int to Double mapping
                                    val impressionDistribution = mutableListOf<Int>()
                                    val thresholdDistribution = mutableListOf<Double>()
                                    for (impressionDistributionInfo in splitArray) {
                                        val parts = impressionDistributionInfo.split("-") // Split each entry by hyphen
                                        if (parts.size == 2) { // Ensure proper formatting
                                            val key = parts[0].toInt() // Convert key to Int
                                            val value = parts[1].toDouble() / 100.0 // Convert value to Double
                                            impressionDistribution.add(key)
                                            thresholdDistribution.add(value)
                                        }
                                    }
                                    // k is "<primary>,<order>". "2,1" gives primaryBidderInternal
                                    // 2 and orderInternal 1. Any other shape gives -1 for both.
                                    val biddingPriority = b.k.split(",")
                                    // ax is "<attempts>-<overlap>". "3-1" gives dspAttempts 3 and
                                    // dspRequestOverlap 1. Otherwise both are 0.
                                    val attemptVariables = b.ax.split("-")
                                    // ay is hyphen-separated percents. "50-20-10-5-1" gives win,
                                    // tag, impression, adSources and iit probabilities of 0.5,
                                    // 0.2, 0.1, 0.05 and 0.01. With fewer than 5 parts these are
                                    // 0.0. With fewer than 6 parts fillFrequencyProb is 0.01. With
                                    // fewer than 7 parts usingSoloNonFill is true. With fewer than
                                    // 8 parts conversionEcpm is 0.0.
                                    val remainingVariables = b.ay.split("-")
                                    // For types listed in secondaryAdTypes, dsrInternal is read
                                    // from r instead of i, and adSourcesTrackingInternal from z
                                    // instead of y. All other fields are shared by every ad type
                                    // built from the same entry. Prices and factors arrive as
                                    // hundredths, so "150" becomes 1.5.
                                    constructedAdUnits.add(AdUnitInfo(
                                        adType = adType.a,
                                        localID = localId,
                                        generatedID = decodedResponse.e + localId,
                                        isActive = b.h,
                                        floor = b.c,
                                        ecpmFloor = b.d.toDouble() / 100,
                                        rewardPerImpression = b.e.toDouble() / 100,
                                        aspectRatio = allAspectRatios,
                                        crList = allCrs,
                                        dsrInternal = if (secondaryAdTypes.contains(adType)) b.r.toInt() else b.i.toInt(),
                                        franchiseInternal = b.j.toInt(),
                                        primaryBidderInternal = if (biddingPriority.size == 2) biddingPriority[0].toInt() else -1,
                                        orderInternal = if (biddingPriority.size == 2) biddingPriority[1].toInt() else -1,
                                        slotUpdateIntervalInternal = b.m,
                                        rtbTimeout = b.n.toInt(),
                                        sspTimeout = b.o.toInt(),
                                        dspList = b.l.map { dspInfo ->
                                            val splitDspInfo = dspInfo.g.split(",")
                                            // The DSP g field is "<secondaryBidder>,<order>".
                                            // "1,2" gives 1 and 2; any other shape gives -1 for
                                            // both. e enables server-side auction only for the
                                            // exact text "true".
                                            MeasurementConfig(
                                                dspInfo.a,
                                                dspInfo.b.toDouble() / 100,
                                                dspInfo.c.toDouble() / 100,
                                                dspInfo.d.toDouble() / 100,
                                                dspInfo.e == "true",
                                                dspInfo.f,
                                                if (splitDspInfo.size == 2) splitDspInfo[0].toInt() else -1,
                                                if (splitDspInfo.size == 2) splitDspInfo[1].toInt() else -1,
                                            )
                                        }.toMutableList(),
                                        dspRequestStrategyInternal = b.p.toInt(),
                                        dspRequestStrategySwitchAt = b.q.toInt(),
                                        inAppBidSelector = b.s.toInt(),
                                        abriPrimary = b.t == "true",
                                        arpmPrimary = b.u.toInt(),
                                        abriBackup = b.v == "true",
                                        arpmBackup = b.w,
                                        adSourcesTrackingInternal = if (secondaryAdTypes.contains(adType)) b.z.toInt() else b.y.toInt(),
                                        tagBlockListInternal = b.aa.toInt(),
                                        advertiserBlockListInternal = b.ab.toInt(),
                                        contentCategoryBlockListInternal = b.ac.toInt(),
                                        sdkImpressionInternal = b.ad.toInt(),
                                        sspWaterfallDataSource = b.ae.toInt(),
                                        sspWaterfallDataSourceType = b.af,
                                        sspWaterfallDataSourceVariation = b.ag.toInt(),
                                        sspWaterfallInitVariationType = b.ah,
                                        sspWaterfallLoadVariationType = b.ai.toInt(),
                                        sspWaterfallLoadVariationClauses = b.aj,
                                        sspWaterfallDsrVariationType = b.ak.toInt(),
                                        sspWaterfallDsrVariation = impressionDistribution,
                                        sspWaterfallDsrClauses = thresholdDistribution,
                                        sspWaterfallBidderSort = b.am,
                                        sspWaterfallBidderVariationType = b.an.toInt(),
                                        postBidCorrespondenceVariationClauses = if (b.ao.isEmpty()) "" else decodedResponse.e + b.ao,
                                        browsingContextLifespan = b.ap.toLong(),
                                        browsingContextLifespanVariationClauses = if (b.aq.isEmpty()) "" else decodedResponse.e + b.aq,
                                        browsingContextPersistence = b.ar.toInt(),
                                        biddingContextLifespan = b.at.toInt(),
                                        biddingContextLifespanVariationClauses = b.au,
                                        biddingContextPersistence = b.av.toInt(),
                                        dspBidderSort = b.aw.toInt(),
                                        dspAttempts = if (attemptVariables.size == 2) attemptVariables[0].toInt() else 0,
                                        dspRequestOverlap = if (attemptVariables.size == 2) attemptVariables[1].toInt() else 0,
                                        winProb = if (remainingVariables.size >= 5) remainingVariables[0].toDouble() / 100 else 0.0,
                                        tagProb = if (remainingVariables.size >= 5) remainingVariables[1].toDouble() / 100 else 0.0,
                                        impressionProb = if (remainingVariables.size >= 5) remainingVariables[2].toDouble() / 100 else 0.0,
                                        adSourcesProb = if (remainingVariables.size >= 5) remainingVariables[3].toDouble() / 100 else 0.0,
                                        iitProb = if (remainingVariables.size >= 5) remainingVariables[4].toDouble() / 100 else 0.0,
                                        fillFrequencyProb = if (remainingVariables.size >= 6) remainingVariables[5].toDouble() / 100 else 0.01,
                                        usingSoloNonFill = remainingVariables.size < 7 || remainingVariables[6].toInt() == 1,
                                        conversionEcpm = if (remainingVariables.size >= 8) remainingVariables[7].toDouble() / 100 else 0.0,
                                        b.az,
                                        b.ba,
                                        b.bb,
                                        b.bc,
                                        b.bd,
                                        b.be,
                                        b.bf,
                                        b.bg,
                                        b.bh,
                                        b.bi,
                                        b.bj
                                    ))
                                }
                            }
                        }
                    }
                }
                // Syncing global and local instances of ad units variable
                for (adUnit in configStore.getConfig().b) { // Iterating through all currently known ad units
                    // Units are matched by their a value, and newly built units win. A previously
                    // known unit is appended only when no unit already in the list shares its a.
                    // Because the list grows during this loop, a repeated a in the old config is
                    // added only once.
                    if (constructedAdUnits.none { it.a == adUnit.a }) { // Once such ad unit is not present in updated ad units instance
                        constructedAdUnits.add(adUnit) // Add that ad unit
                    }
                }

                // Extract config data
                val suspendUntil = decodedResponse.m.split(",")
                // Only the exact text "1" enables default DSRs. The boolean fields below likewise
                // accept only "true".
                val defaultDsrs = decodedResponse.a == "1"
                // The result is an absolute deadline, not a duration. With c = "6" it is now + 6 *
                // 3,600,000 = now + 21,600,000 ms.
                val interval = System.currentTimeMillis() + (decodedResponse.c.toInt() * 60 * 60 * 1000) // Hours to milliseconds
                // Blank items are dropped, so an empty f gives an empty list instead of [""].
                val gs = decodedResponse.f.split(",").filter { it.isNotBlank() }.toMutableList()
                // This is a duration, not a deadline. The 1000L makes the arithmetic Long; g = "2"
                // gives 7,200,000 ms.
                val viewabilityTrackingDelay = decodedResponse.g.toInt() * 3600 * 1000L // Hours to milliseconds
                val bannerRefresh = decodedResponse.h == "true"
                val geeBidderFilteringEnabled = decodedResponse.i == "true"
                // j is a percent, so "75" becomes 0.75.
                val normalFillPercentage = decodedResponse.j.toDouble() / 100
                val arl = decodedResponse.k.toInt()
                val erl = decodedResponse.l
                // m is "<day>,<hour>". "3,14" gives suspensionDay 3 and suspendedUntilHour 14. Any
                // other shape gives -1 for both.
                val suspendDay = if (suspendUntil.size == 2) suspendUntil[0].toInt() else -1
                val suspendDayTime = if (suspendUntil.size == 2) suspendUntil[1].toInt() else -1
                val blockPubmaticGam = decodedResponse.n == "true"
                val tcfVersion = decodedResponse.o.toInt()
                val adx = decodedResponse.p == "true"
                val auctionTechList = decodedResponse.d
                val droppedImpressionList = decodedResponse.r
                val aftOption = decodedResponse.s
                val amz = decodedResponse.t.toInt()
                val mma = decodedResponse.u.toDouble()
                val google = decodedResponse.q == "true"
                val sip = decodedResponse.v
                val booMillionMultiplier = decodedResponse.w.toInt()
                val fbvr = decodedResponse.x == "true"
                val safeMode = decodedResponse.y == "true"
                val apiLogs = decodedResponse.z == "true"

                // Final object
                val remoteConfig = RemoteConfig(
                    ids = gs,
                    idSuspensionTimeout = interval,
                    useDefaultDsrs = defaultDsrs,
                    dspMutedAdSourceTimeout = viewabilityTrackingDelay,
                    isBannerRefreshActive = bannerRefresh,
                    geeBidderFilteringEnabled = geeBidderFilteringEnabled,
                    normalFillPercentage = normalFillPercentage,
                    arl = arl,
                    erl = erl,
                    suspensionDay = suspendDay,
                    suspendedUntilHour = suspendDayTime,
                    blockPubmaticGam = blockPubmaticGam,
                    tcfVersion = tcfVersion,
                    privacyHelperEnabled = adx,
                    auctionTechList = auctionTechList,
                    droppedImpressionList = droppedImpressionList,
                    aftOption = aftOption,
                    use = amz,
                    mma = mma,
                    google = google,
                    sip = sip,
                    booMillionMultiplier = booMillionMultiplier,
                    b = constructedAdUnits,
                    fbvr = fbvr,
                    safeMode = safeMode,
                    areApiLogsEnabled = apiLogs
                )
                // Save new ad units to data store
                ApiCache.setRemoteConfig(remoteConfig)
                // This write runs after ApiCache already holds the new config. A failed write
                // leaves memory newer than the store, and the country code, version and cleanup
                // steps are skipped.
                context.dataStoreDelegate.edit { preferences ->
                    preferences[adUnitsKey] = json.encodeToString(remoteConfig)
                }
                // The country code from ApiCache overwrites whatever getCountryCode cached,
                // including a telephony-derived value.
                setCountryCode(ApiCache.countryCode())
                AdStatsRecorder.stats.c = "1.1.6"
                // This removes the stored user info. getUserInfo returns a default UserInfo until
                // that entry is written again.
                updateValues()
            } else ErrorReporter.logErrorWithDefaults("$randomKey - $encryptedResult", "GET_API_SAVE_ERROR_API_KEYS")
        } catch (e: Throwable) { // Generic error catch
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "GET_API_SAVE_ERROR_EXCEPTION")
            }
        }
    }

    /**
     * Retrieves ad units configuration from datastore.
     * Attempts to fetch from datastore first, falls back to the config store if unavailable.
     *
     * @return [RemoteConfig] containing all ad unit configurations
     */
    suspend fun getAdUnits(): RemoteConfig {
        try {
            // A missing entry, an I/O failure or a decode failure all end at the configStore
            // fallback below.
            val remoteConfig = context.dataStoreDelegate.data.first()[adUnitsKey]
            remoteConfig?.let {
                return json.decodeFromString<RemoteConfig>(it) // Returning saved ad units info
            }
        } catch (e: Throwable) {
            if (!(e is FileNotFoundException) && !(e is IOException)) 
                ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "GET_AD_UNITS_EXCEPTION")
        }
        
        // configStore is also what fetchAndSaveApiConfig merges against. The fallback therefore
        // returns the same units that a merge would keep.
        return configStore.getConfig() // Fallback when nothing is stored or reading failed
    }

    /**
     * Saves the country code to the data store.
     *
     * @param countryCodeInfo The country code to persist.
     */
    suspend fun setCountryCode(countryCodeInfo: String) {
        try {
            context.dataStoreDelegate.edit { preferences ->
                preferences[countryCodeKey] = countryCodeInfo // Saving new country code info
            }
        } catch (e: Throwable) {
            if (e !is FileNotFoundException && e !is IOException)
                ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "SET_COUNTRY_CODE_EXCEPTION")
        }
    }

    /**
     * Retrieves frequency cap data from the data store.
     *
     * Attempts to fetch frequency cap data stored in DataStore. If data is not found,
     * returns a default empty [FreqCapData] instance.
     *
     * @return [FreqCapData] instance containing stored frequency cap information.
     */
    suspend fun getFreqCap(): FreqCapData {
        try {
            // A missing entry, an unreadable store or an undecodable entry all yield a fresh
            // FreqCapData.
            val freqCapInfo = context.dataStoreDelegate.data.first()[freqCapKey]
            freqCapInfo?.let {
                return json.decodeFromString<FreqCapData>(it) // Return saved freq cap
            }
        } catch (e: Throwable) {
            if (!(e is FileNotFoundException) && !(e is IOException)) 
                ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "GET_FREQ_CAP_EXCEPTION")
        }

        return FreqCapData() // Return default freq cap
    }

    /**
     * Fetches and saves in-house API data.
     *
     * This method retrieves in-house API data, decodes it, and stores it locally.
     * It handles exceptions and logs errors if any.
     *
     * @param key The key used to identify the data to fetch.
     */
    suspend fun saveInHouseApiData(key: String) {
        try {
            val (randomKey, encryptedResult) = key.splitTokenParts()

            // When either parsed part is empty, this method returns without logging, unlike
            // fetchAndSaveApiConfig. It has no "{}" check either; the response goes straight to
            // decoding.
            if (randomKey.isNotEmpty() && encryptedResult.isNotEmpty()) {
                val responseText = ApiCache.decryptAes(encryptedResult, randomKey)
                val decodedResponse: InHouseApiResponse = json.decodeFromString(responseText) // Decodes JSON response
                val adInfo = mutableListOf<BidInfo>()
                for (ad in decodedResponse.b) {
                    // g and h are "<x>,<y>" pairs. For g, "5,10" gives 5 and 10, otherwise -1 for
                    // both. For h the two Longs default to 0. A non-numeric part throws and
                    // nothing is saved.
                    adInfo.add(BidInfo(
                        a = ad.a,
                        b = ad.b,
                        c = ad.c,
                        d = ad.d,
                        e = ad.e,
                        f = ad.f,
                        g = ad.g.split(",").let { limitSplit ->
                            if (limitSplit.size == 2) limitSplit[0].toInt() else -1
                        },
                        h = ad.g.split(",").let { limitSplit ->
                            if (limitSplit.size == 2) limitSplit[1].toInt() else -1
                        },
                        i = ad.h.split(",").let { resetSplit ->
                            if (resetSplit.size == 2) resetSplit[0].toLong() else 0
                        },
                        j = ad.h.split(",").let { resetSplit ->
                            if (resetSplit.size == 2) resetSplit[1].toLong() else 0
                        },
                        k = ad.i.toDouble(),
                        l = ad.j,
                        m = ad.k,
                        n = ad.l,
                        o = ad.m.toInt()
                    ))
                }
                // a is "<hours>,<hours>". "12,48" gives expiries of now + 43,200,000 ms and now +
                // 172,800,000 ms. Any other shape uses 24 hours for both.
                val splitRandomNumbers = decodedResponse.a.split(",")
                val serverInfo = ServerInfo(
                    a = System.currentTimeMillis() + ((if (splitRandomNumbers.size == 2) splitRandomNumbers[0].toInt() else 24) * 60 * 60 * 1000),
                    b = adInfo,
                    c = System.currentTimeMillis() + ((if (splitRandomNumbers.size == 2) splitRandomNumbers[1].toInt() else 24) * 60 * 60 * 1000)
                )

                // Memory is updated before the store. A failed write below still leaves ApiCache
                // holding the new data.
                ApiCache.serverInfo = serverInfo // Saving SN data locally

                context.dataStoreDelegate.edit { preferences ->
                    preferences[serverInfoKey] = json.encodeToString(serverInfo)
                }
            }
        } catch (e: Throwable) { // Generic error catch
            if (!(e is FileNotFoundException) && !(e is IOException)) 
                ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "IN_HOUSE_API_SAVE_ERROR_EXCEPTION")
        }
    }

    /**
     * Retrieves the InAppBid data from the local datastore and clears the stored entry.
     * If no stored data exists, returns a default in-app bid data instance.
     *
     * @return An [InAppBidData] object containing the stored or default in-app bid information.
     */
    suspend fun getInAppBid(): InAppBidData {
        try {
            val inAppBidData = context.dataStoreDelegate.data.first()[inAppSspKey]
            inAppBidData?.let {
                // The entry is removed before decoding. A stored value that cannot be decoded is
                // therefore discarded and the default below is returned. setInAppBid swallows its
                // own errors, so a failed removal does not stop the read.
                setInAppBid() // Stored data is consumed once read
                return json.decodeFromString<InAppBidData>(it) // Return InApp Bid data in cache
            }
        } catch (e: Throwable) {
            if (!(e is FileNotFoundException) && !(e is IOException))
                ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "GET_IN_APP_BID_EXCEPTION")
        }

        return InAppBidData() // Returning default value
    }

    /**
     * Retrieves the server data from the local datastore.
     * If no stored data exists, returns an empty [ServerData] object.
     *
     * @return A [ServerData] object containing the stored server information.
     */
    suspend fun getServerData(): ServerData {
        try {
            val serverData = context.dataStoreDelegate.data.first()[serverDataKey]
            serverData?.let {
                return json.decodeFromString<ServerData>(it) // Return Server data in cache
            }
        } catch (e: Throwable) {
            if (!(e is FileNotFoundException) && !(e is IOException))
                ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "GET_SERVER_DATA_EXCEPTION")
        }

        return ServerData() // Returning default value
    }

    /**
     * Retrieves SDK data from the local datastore.
     * If no stored SDK info is found, returns an empty SdkData instance.
     *
     * @return [SdkData] containing stored SDK information or a default empty instance.
     */
    suspend fun getSdkData(): SdkData {
        try {
            val sdkInfo = context.dataStoreDelegate.data.first()[sdkDataKey]
            sdkInfo?.let {
                return json.decodeFromString<SdkData>(it) // Return SDK Info in cache
            }
        } catch (e: Throwable) {
            if (!(e is FileNotFoundException) && !(e is IOException))
                ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "GET_SDK_DATA_EXCEPTION")
        }

        return SdkData() // Returning default value
    }

    /**
     * Retrieves the stored server information from local datastore.
     * If no information is found, returns default server info.
     *
     * @return [ServerInfo] object containing the stored server details.
     */
    suspend fun getServerInfo(): ServerInfo {
        try {
            val serverInfoJson = context.dataStoreDelegate.data.first()[serverInfoKey]
            serverInfoJson?.let {
                return json.decodeFromString<ServerInfo>(it) // Return SN info in cache
            }
        } catch (e: Throwable) {
            if (!(e is FileNotFoundException) && !(e is IOException))
                ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "GET_SERVER_INFO_EXCEPTION")
        }

        return ServerInfo() // Returning default value
    }

    /**
     * Retrieves user information from local datastore.
     * If no user information is found, returns default user info.
     *
     * @return [UserInfo] object containing the user's information.
     */
    suspend fun getUserInfo(): UserInfo {
        try {
            val userInfo = context.dataStoreDelegate.data.first()[userInfoKey]
            userInfo?.let {
                return json.decodeFromString<UserInfo>(it) // Return User info stored in cache
            }
        } catch (e: Throwable) {
            if (!(e is FileNotFoundException) && !(e is IOException))
                ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "GET_USER_INFO_EXCEPTION")
        }

        return UserInfo() // Returning default value
    }

    /**
     * Clears the stored in-app bid data from the local datastore.
     * Handles any exceptions that may occur during the operation.
     */
    suspend fun setInAppBid() {
        try {
            // Despite its name, this method only clears the in-app bid entry; it never writes one.
            context.dataStoreDelegate.edit { preferences ->
                preferences.remove(inAppSspKey) // Remove InApp Bid data
            }
        } catch (e: Throwable) {
            if (!(e is FileNotFoundException) && !(e is IOException))
                ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "SET_IN_APP_BID_EXCEPTION")
        }
    }

    /**
     * Clears stale values from the local datastore.
     * Handles any exceptions that may occur during the operation.
     */
    suspend fun updateValues() {
        try {
            // Only the user info entry is removed. All other keys are kept.
            context.dataStoreDelegate.edit { preferences ->
                preferences.remove(userInfoKey) // Remove User info stored in cache
            }
        } catch (e: Throwable) {
            if (!(e is FileNotFoundException) && !(e is IOException)) ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "UPDATE_VALUES_EXCEPTION")
        }
    }

    companion object {
        val configStore = AppConfigStore()
        /**
         * Both the key strings and the ad types attached to them decide which units are built. An
         * id matching several keys gets units for all of them, in this order.
         */
        val adTypesByKey = mapOf(
            "_APO_" to listOf(AdFormat2.AO),
            "_RWD_" to listOf(AdFormat2.R),
            "_RWI_" to listOf(AdFormat2.RI),
            "_INT_" to listOf(AdFormat2.I),
            "_NAT_" to listOf(AdFormat2.NativeAd2),
            "BAN_50_320" to listOf(AdFormat2.B(), AdFormat2.Unified()),
            "BAN_100_320" to listOf(AdFormat2.LB(), AdFormat2.LU()),
            "BAN_250_300" to listOf(AdFormat2.RB, AdFormat2.RU),
            "BAN_90_728" to listOf(AdFormat2.LeB, AdFormat2.LeU),
            "_ADP_" to listOf(AdFormat2.AB(0), AdFormat2.AU(0)),
            "_CUS_" to listOf(AdFormat2.CB(0, 0), AdFormat2.CU(0, 0))
        )
        /**
         * contains compares with equals. Freshly constructed instances such as AdFormat2.Unified()
         * match here only through AdFormat2's own equality.
         */
        val secondaryAdTypes = listOf(AdFormat2.Unified(), AdFormat2.LU(), AdFormat2.RU, AdFormat2.LeU, AdFormat2.AU(0), AdFormat2.CU(0, 0))
        /**
         * One shared instance is used for every encode and decode. Stored entries and responses
         * must match the settings JsonConfig.INSTANCE applies.
         */
        val json = Json(builderAction = JsonConfigurer) // JSON to object converter instance
        /**
         * This lives in the companion because a process may have only one DataStore per file name.
         * A corrupt file is replaced with empty preferences, so every getter then sees missing
         * keys and returns its default. SupervisorJob keeps one failed job from cancelling the
         * shared scope.
         */
        internal val Context.dataStoreDelegate: DataStore<Preferences> by preferencesDataStore(
            name = "rTPhFaTmdR", // Data store file name
            corruptionHandler = ReplaceFileCorruptionHandler(produceNewData = { // Data store recovery instance
                emptyPreferences()
            }),
            scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        )

        /**
         * Unlike the other keys, this one is not private.
         */
        val countryCodeKey = stringPreferencesKey("country_code_info") // Country code key
        private val adUnitsKey = stringPreferencesKey("ad_units_info") // Ad units key
        private val serverInfoKey = stringPreferencesKey("server_info") // SN info key
        private val freqCapKey = stringPreferencesKey("freq_cap_info") // Freq cap key
        private val inAppSspKey = stringPreferencesKey("in_app_ssp_info") // In app ssp key
        private val dataKey = stringPreferencesKey("data_info") // Data key
        private val sdkDataKey = stringPreferencesKey("sdk_data_info") // SDK Data key
        private val serverDataKey = stringPreferencesKey("server_data_info") // Server Data key
        private val userInfoKey = stringPreferencesKey("user_info") // User info key
    }
}
