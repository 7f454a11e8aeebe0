package tech.jalvalor.core_sdk.core

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.telephony.TelephonyManager
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.random.Random
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Singleton object responsible for managing ad cache, configurations, and SSP (Supply Side Platform) interactions.
 */
internal object ApiCache {
    /**
     * Thread-safe map to store and manage SSP (Supply Side Platform) instances.
     * Uses [Collections.synchronizedMap] to ensure thread safety in concurrent ad loading scenarios.
     */
    val sspMap: MutableMap<String, SSP> = Collections.synchronizedMap(mutableMapOf<String, SSP>()
    )

    /**
     * Thread-safe list to cache advertisements.
     * Uses [Collections.synchronizedList] to prevent concurrent access issues during ad storage and retrieval.
     */
    internal val cacheAd =
        Collections.synchronizedList(mutableListOf<CachedAd2>())
    val sspRecordList = Collections.synchronizedList(mutableListOf<Any>())
    /**
     * Thread-safe map for storing ad unit information.
     * Uses [Collections.synchronizedMap] to ensure safe concurrent operations.
     */
    private val adUnitMap = Collections.synchronizedMap(mutableMapOf<String, Any>())

    /**
     * Remote configuration for the SDK.
     * Initialized with the default configuration from [AppDataRepository].
     */
    var config = AppDataRepository.configStore.createDefaultConfig()

    /**
     * Current [FetchState], starting from its defaults.
     */
    var sspRecordPacket = FetchState()

    /** The in-house config (FetchState), read as fetchState, serverInfo and instanceStore. */
    var fetchState: FetchState
        get() = sspRecordPacket
        set(value) { sspRecordPacket = value }
    var serverInfo: FetchState
        get() = sspRecordPacket
        set(value) { sspRecordPacket = value }
    val instanceStore: FetchState get() = sspRecordPacket

    /** Ads handed out for showing, removed by their unique id once shown. */
    val pendingAds: MutableList<CachedAd2> = Collections.synchronizedList(mutableListOf<CachedAd2>())

    /** Cached ads already returned to a caller. */
    val adReturnedCacheAd: MutableList<CachedAd2> = Collections.synchronizedList(mutableListOf<CachedAd2>())

    /** The cache, read as entries. */
    val entries: MutableList<CachedAd2> get() = cacheAd

    /** Next index per ad unit when an ad unit has several ids (round robin). */
    val multipleAdUnitIdIndexMap: MutableMap<String, Int> = Collections.synchronizedMap(mutableMapOf<String, Int>())

    /** Stored floors per ad unit. */
    val priceFloors = PriceFloors()

    /** Whether the SDK is switched off. */
    val sdkState = SdkState()

    val mainHandler = Handler(android.os.Looper.getMainLooper())

    /** This install's id sent with bid requests, and the last bid request number. */
    val crackleId = AtomicReference("")
    val requestId = java.util.concurrent.atomic.AtomicInteger(0)

    /** Impressions and clicks of the RTB ads, per ad unit type (1-4). */
    val impressionsDepth1 = java.util.concurrent.atomic.AtomicInteger(0)
    val impressionsDepth2 = java.util.concurrent.atomic.AtomicInteger(0)
    val impressionsDepth3 = java.util.concurrent.atomic.AtomicInteger(0)
    val impressionsDepth4 = java.util.concurrent.atomic.AtomicInteger(0)
    val clicksDepth1 = java.util.concurrent.atomic.AtomicInteger(0)
    val clicksDepth2 = java.util.concurrent.atomic.AtomicInteger(0)
    val clicksDepth3 = java.util.concurrent.atomic.AtomicInteger(0)
    val clicksDepth4 = java.util.concurrent.atomic.AtomicInteger(0)

    /**
     * Current [EventBatch], starting from its defaults.
     */
    var throttleState = EventBatch()

    /**
     * Current [GamParameters], with both flags off by default.
     */
    var flagState = GamParameters(
        adsEnabled = false,
        limitAds = false
    )

    /**
     * Current key for ad targeting or configuration.
     * Defaults to "default".
     */
    var currentKey = "default"

    /**
     * Flag to track the first ad request.
     * AtomicBoolean ensures thread-safe modifications.
     */
    private val firstRequest = AtomicBoolean(true)

    /**
     * Content URL sent with requests when the configuration asks for it.
     */
    private var contentUrl = ""

    /** The URL the app reloaded last, sent as the content URL. */
    var reloadUrl: String
        get() = contentUrl
        set(value) { contentUrl = value }

    /**
     * Atomic reference to store the last processed key.
     */
    val lastKey = AtomicReference("")

    /** The app's package name, set by CrackleSdk.initialize as lastKey. */
    val packageName: AtomicReference<String> get() = lastKey

    /**
     * Checks whether fewer ads than the ad unit's limit are cached for it.
     *
     * @param adUnitInfo Information about the ad unit
     * @return `true` if the cached count is below the ad unit's limit, `false` otherwise
     */
    fun isCacheFull(adUnitInfo: AdUnitInfo): Boolean {
        // Iterating the list is not guarded by the synchronized wrapper alone, so the count runs
        // under the list's own lock.
        val count = synchronized(cacheAd) {
            cacheAd.count {
                it.adUnitInfo.formatLabel == adUnitInfo.formatLabel &&
                        it.adUnitInfo.adUnitId == adUnitInfo.adUnitId
            }
        }
        // Example: cacheLimit 3 with 2 matching entries gives true. With 3 or more it gives false,
        // and a limit of 0 always gives false.
        return adUnitInfo.cacheLimit > count
    }

    /** isCacheFull under the names the loaders use. */
    fun isLoadFull(adUnitInfo: AdUnitInfo): Boolean = isCacheFull(adUnitInfo)
    fun isRetryEnabled(adUnitInfo: AdUnitInfo): Boolean = isCacheFull(adUnitInfo)

    /** The current region key. */
    fun countryCode(): String = currentKey

    fun setRemoteConfig(remoteConfig: RemoteConfig) {
        config = remoteConfig
    }

    /**
     * Decrypts Base64-encoded AES/GCM ciphertext with the given Base64-encoded IV,
     * using the key provided by [KeyComposer].
     *
     * @return The decrypted text
     */
    fun decryptAes(encryptedText: String, base64IV: String): String {
        val keyString = KeyComposer.compose()
        // The key bytes are the UTF-8 encoding of the composed string, so that string must encode
        // to 16, 24 or 32 bytes for AES.
        val key = SecretKeySpec(keyString.toByteArray(Charsets.UTF_8), "AES")

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")

        // 128 is the GCM tag length in bits. The IV is supplied by the caller alongside each
        // ciphertext.
        val spec = GCMParameterSpec(128, android.util.Base64.decode(base64IV, android.util.Base64.DEFAULT))
        cipher.init(Cipher.DECRYPT_MODE, key, spec)

        // doFinal verifies the tag and throws if the ciphertext, IV or key do not match, and
        // nothing is caught here. The plaintext is decoded with the default charset, which is
        // UTF-8 on Android.
        return String(cipher.doFinal(android.util.Base64.decode(encryptedText, android.util.Base64.DEFAULT)))
    }

    /**
     * Extracts a value from a Crackle key based on a specific key.
     *
     * @param crackleKey Complete Crackle key string
     * @param key Key to search for
     * @return Extracted value or an empty string if not found
     */
    fun extractCrackleValue(crackleKey: String, key: String): String {
        // Takes the first segment that contains the key anywhere and returns the text after its
        // first occurrence. Example: "a=1~~~b=2" with key "b=" gives "2", and no match gives "".
        return crackleKey.split("~~~")
            .find { it.contains(key) }
            ?.substringAfter(key) ?: ""
    }

    /**
     * Extracts a value from the class path using a specific key.
     *
     * @param classPath Complete class path string
     * @param key Key to search for
     * @return Extracted value or an empty string if not found
     */
    fun extractClassPathValue(classPath: String, key: String): String {
        // Same lookup as above but on a four-tilde separator. Example: "x:1~~~~y:2" with key "y:"
        // gives "2".
        return classPath.split("~~~~")
            .find { it.contains(key) }
            ?.substringAfter(key) ?: ""
    }

    /**
     * Cleans up expired ads from the cache, destroys their associated resources,
     * and hands each of their ad units to [loadAdForFormat].
     *
     * @param context Application context
     */
    private fun cleanExpiredAds(context: Context) {
        val now = System.currentTimeMillis()
        // Expired entries are copied under the lock, then destroyed and reloaded outside it, so
        // SSP destroy calls and reloads run without cacheAd held. An entry counts only once it is
        // strictly past expiresAt.
        val expired = synchronized(cacheAd) { cacheAd.filter { it.expiresAt < now } }

        synchronized(cacheAd) { cacheAd.removeAll(expired) }

        for (item in expired) {
            // Destroy old ad properly
            val ad = item.ad
            when (ad) {
                is List<*> -> {
                    // Banner entries hold a list, and the SSP receives only its first element. An
                    // empty list is skipped.
                    val element = ad.firstOrNull()
                    if (element != null) {
                        synchronized(sspMap) { sspMap[item.sspName]?.destroyBannerAd(element) }
                    }
                }
                is CrackleNativeAd -> {
                    synchronized(sspMap) { sspMap[item.sspName]?.destroyNativeAd(ad) }
                }
            }

            // One reload per expired entry, so several expired ads of the same unit request
            // several reloads.
            loadAdForFormat(item.adUnitInfo, context)
        }

        // Rearms the timer for the earliest expiry still in the cache.
        scheduleExpiry(context)
    }

    private var cleanupTask: Runnable? = null
    /**
     * A dedicated looper thread, started when the object initialises, runs every cleanup off the
     * main thread.
     */
    val handler = Handler(HandlerThread("CrackleThread").apply { start() }.looper)

    /**
     * Schedules the expiry cleanup task for the next set of ads that will expire.
     *
     * The function removes any existing scheduled cleanup and then schedules a new one
     * for the earliest upcoming ad expiration time.
     *
     * @param context Application context to pass when cleaning expired ads
     */
    fun scheduleExpiry(context: Context) {
        try {
            // Cancelling the previous task first keeps at most one cleanup pending.
            cleanupTask?.let { handler.removeCallbacks(it) }

            val nextExpire = synchronized(cacheAd) {
                // Entries already expired are dropped here without the destroy and reload that
                // cleanExpiredAds performs.
                cacheAd.removeAll { it.isExpired }
                // synchronized is inline, so this return leaves scheduleExpiry itself. It releases
                // the lock and posts nothing when the cache is empty.
                if (cacheAd.isEmpty()) return
                cacheAd.minOf { it.expiresAt }
            }
            // This can be zero or negative, and Handler then runs the task as soon as possible.
            // postDelayed counts uptime, which stops in deep sleep, so cleanup may run later than
            // expiresAt in wall-clock time.
            val delay = nextExpire - System.currentTimeMillis()
            cleanupTask = Runnable { cleanExpiredAds(context) }
            handler.postDelayed(cleanupTask!!, delay)
        } catch (t: Throwable) {
            // Any failure is logged and swallowed. Since the old task was already removed, no
            // cleanup is left pending.
            ErrorReporter.logErrorWithDefaults(t.stackTraceToString(), "EXPIRY_ADS_EXCEPTION")
        }
    }

    /**
     * Returns the current timestamp formatted as UTC date in the format "dd-MM-yyyy"
     * @return A string representing today's date in UTC
     */
    fun getTodayDate(): String {
        // Get the current timestamp in milliseconds
        val currentTimestamp = System.currentTimeMillis()

        // Convert the timestamp to a Date object
        val currentDate = Date(currentTimestamp)

        // Create a SimpleDateFormat object with the desired format and timezone
        val utcFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).apply {
            // Fixed to UTC, so the date changes at UTC midnight whatever the device zone. For
            // example, 01:00 local time in UTC+2 still yields the previous day.
            timeZone = TimeZone.getTimeZone("UTC")
        }
        // Format the current date in UTC
        return utcFormat.format(currentDate)
    }

    /**
     * Builds a Bundle containing request parameters based on the provided parameters.
     *
     * @param context The current context
     * @param ssp The SSP instance for which the request is being built
     * @param adUnitId The ID of the ad unit
     * @param floorPrice The floor price, sent multiplied by 100 and rounded up when positive
     * @param timestamp The value sent under the "seq" key
     * @param nonPersonalizedAds Sent under the "pc" key as "1" or "0"
     * @return A Bundle containing the built request parameters
     */
    fun buildRequestBundle(
        context: Context,
        ssp: SSP,
        adUnitId: String,
        floorPrice: Double,
        timestamp: String,
        nonPersonalizedAds: Boolean
    ): Bundle {

        // An SSP that cannot pass key-values gets an empty Bundle, and firstRequest is left
        // untouched.
        return Bundle().apply {
            // Parameters are only added for SSPs that accept key-values in reporting
            if (ssp.canPassKeyValueInReporting()) {
                // Set various parameters
                putString("seq", timestamp)
                putString("v", "1.1.6")
                // Buckets the same value sent as "x" into 1–100. Example: hash -1234 becomes 1234,
                // then 34, then 35.
                putString("uid", abs(AdStatsRecorder.stats.d.hashCode()).rem(100).inc().toString())
                putString("x", AdStatsRecorder.stats.d)
                // The upper bound is exclusive, so this gives 1–100 inclusive.
                putString("rn", Random.nextInt(1, 101).toString())
                putString("ex", config.r)
                putString("pc", if (nonPersonalizedAds) "1" else "0")

                // as? yields null when the service is missing or of another type. That case and an
                // empty ISO code both send "default".
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                val networkCountry = telephonyManager?.networkCountryIso ?: ""

                putString("cn", if(!networkCountry.isNullOrEmpty()) networkCountry else "default")

                if (SdkCore.appKey.isNotEmpty()) {
                    putString("cs", SdkCore.appKey)
                }


                // The flag is consumed by whichever call first reaches here, even when the id is
                // the placeholder and "co" is skipped. So "co" goes out at most once per process.
                val isFirstRequest = firstRequest.getAndSet(false)
                if (isFirstRequest && !adUnitId.contains("/YOUR_NETWORK_CODE/default/")) {
                    // Only sent with the first request
                    putString("co", config.t.toString())
                }

                // Add floor price if valid
                if (floorPrice > 0.0) {
                    // Cents are rounded up, and the 1e-9 absorbs floating error so exact cents
                    // stay exact. Example: 1.1 * 100 is 110.00000000000001, which would become 111
                    // without it. 1.234 gives 124.
                    putString("pf", ceil(floorPrice * 100 - 1e-9).toInt().toString())
                }

                // Add request agent if enabled
                if (config.ab && SdkCore.appSecret.isNotEmpty()) {
                    putString("request_agent", SdkCore.appSecret)
                }

                // Handle content URL based on configuration
                val j = config.j
                // "0" sends nothing, "1" sends the stored contentUrl, and any other value is
                // itself sent as the URL. An empty config.j therefore sends nothing.
                val contentUrlToSend = when (j) {
                    "0" -> ""
                    "1" -> contentUrl
                    else -> config.j
                }

                if (contentUrlToSend.isNotEmpty()) {
                    putString("content_url", contentUrlToSend)
                }
            }
        }
    }

    /** buildRequestBundle under the names the loaders use. */
    fun buildLoadParams(context: Context, ssp: SSP, adUnitId: String, floorPrice: Double, timestamp: String, nonPersonalizedAds: Boolean): Bundle =
        buildRequestBundle(context, ssp, adUnitId, floorPrice, timestamp, nonPersonalizedAds)
    fun buildRequestInfo(context: Context, ssp: SSP, adUnitId: String, floorPrice: Double, timestamp: String, nonPersonalizedAds: Boolean): Bundle =
        buildRequestBundle(context, ssp, adUnitId, floorPrice, timestamp, nonPersonalizedAds)

    /** findAdUnitInfo under the names the loaders use. */
    internal fun getAdUnitInfo(adFormat: AdFormat2, adUnit: String?): AdUnitInfo = findAdUnitInfo(adFormat, adUnit)
    internal fun findAdUnit(adFormat: AdFormat2, adUnit: String?): AdUnitInfo = findAdUnitInfo(adFormat, adUnit)

    /**
     * Finds the appropriate AdUnitInfo for a given AdFormat2 and ad unit identifier.
     *
     * This method searches through the configuration's list of ad unit information
     * to find the most suitable match based on the provided parameters.
     *
     * @param adFormat The ad format for which to find the ad unit info
     * @param adUnit An optional specific ad unit identifier to match against
     * @return The most suitable AdUnitInfo for the given parameters, or a default AdUnitInfo
     */
    internal fun findAdUnitInfo(adFormat: AdFormat2, adUnit: String?): AdUnitInfo {
        return try {
            // Filter the list of ad unit info based on the format label
            val filteredList = config.b.filter { it.formatLabel == adFormat.label }

            // Ids are compared on their fourth-from-last and last "_" segments, so "a_b_c_d_e"
            // matches on "b" and "e". An id with fewer than four segments never matches and falls
            // back to the first entry.
            if (adUnit?.isNotEmpty() == true) {
                // Split the adUnit parameter into components
                val adUnitParts = adUnit.split("_")

                // Find the first ad unit whose segments match
                filteredList.find { adUnitInfo ->
                    val parts = adUnitInfo.adUnitId.split("_")
                    // Check that the fourth-from-last and the last segments match
                    parts.size >= 4 && adUnitParts.size >= 4 &&
                            parts[parts.lastIndex - 3] == adUnitParts[adUnitParts.lastIndex - 3] &&
                            parts.last() == adUnitParts.last()
                } ?: filteredList.first() // If no match found, return the first item in the filtered list
            } else {
                // If adUnit is null or empty, return the first item in the filtered list
                filteredList.first()
            }
        } catch (t: Throwable) {
            // first() throws when the config has no entry for the format. That case, like any
            // other failure, is logged and answered with a default AdUnitInfo.
            ErrorReporter.logErrorWithDefaults(t.stackTraceToString(), "GET_AD_UNIT_INFO_EXCEPTION")
            AdUnitInfo()
        }
    }



}
