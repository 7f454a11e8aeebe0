package tech.jalvalor.core_sdk.core

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * Utility object providing common ad-related helper functions.
 *
 * This object contains extension functions and utility methods for:
 * - URL parameter handling
 * - Ad format mapping
 * - Date comparison
 * - Token extraction
 * - GAM adapter parameter lookup
 */
object AdUtils {

    /**
     * Appends query parameters to a URL string.
     *
     * Example:
     * ```
     * val url = "https://api.example.com".appendQueryParams(mapOf("param1" to "value1", "param2" to "value2"))
     * // Result: "https://api.example.com?param1=value1&param2=value2"
     * ```
     *
     * @param params Map of query parameters (key-value pairs)
     * @return URL string with query parameters appended
     */
    @JvmStatic
    fun String.appendQueryParams(params: Map<String, String>?): String {
        // A null or empty map returns the receiver unchanged, with no trailing "?".
        if (params.isNullOrEmpty()) return this

        // Keys and values are form-encoded as UTF-8, so a space becomes "+". The receiver itself
        // is not encoded, and pairs follow the map's iteration order.
        val query = params.entries.joinToString("&") { (key, value) ->
            "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
        }

        return "$this?$query"
    }

    /**
     * Maps a string format to the corresponding AdFormat2.
     *
     * Example:
     * ```
     * val adType = "Banner".mapAdFormat() // Returns AdFormat2.Banner
     * val adType = "Interstitial".mapAdFormat() // Returns AdFormat2.Interstitial
     * ```
     *
     * @return AdFormat2 corresponding to the string format, defaults to Banner if unknown
     */
    @JvmStatic
    fun String.mapAdFormat(): AdFormat2 {
        // Matching is exact and case-sensitive. Any other string, including an empty one, falls
        // back to Banner. Custom and adaptive variants are built with zero sizes.
        return when (this) {
            "Banner" -> AdFormat2.Banner()
            "Large Banner" -> AdFormat2.LargeBanner()
            "Custom Banner" -> AdFormat2.CustomBanner(0, 0)
            "Leaderboard Banner" -> AdFormat2.LeaderboardBanner
            "Rectangle Banner" -> AdFormat2.RectangleBanner
            "Adaptive Banner" -> AdFormat2.AdaptiveBanner(0)
            "Unified" -> AdFormat2.Unified()
            "Large Unified" -> AdFormat2.LargeUnified()
            "Custom Unified" -> AdFormat2.CustomUnified(0, 0)
            "Leaderboard Unified" -> AdFormat2.LeaderboardUnified
            "Rectangle Unified" -> AdFormat2.RectangleUnified
            "Adaptive Unified" -> AdFormat2.AdaptiveUnified(0)
            "Interstitial" -> AdFormat2.Interstitial
            "App Open" -> AdFormat2.AppOpen
            "Rewarded Interstitial" -> AdFormat2.RewardedInterstitial
            "Rewarded" -> AdFormat2.Rewarded
            "Native" -> AdFormat2.NativeAd
            else -> AdFormat2.Banner()
        }
    }

    /**
     * Checks if a date string is within the specified number of days from today.
     *
     * Example:
     * ```
     * val isRecent = "25-01-2024".isDateWithinDays(7) // Returns true if within 7 days
     * val isRecent = "01-01-2024".isDateWithinDays(30) // Returns true if within 30 days
     * ```
     *
     * @param days Number of days to check against
     * @return True if the date is within the specified number of days, false otherwise
     */
    @JvmStatic
    fun String.isDateWithinDays(days: Int): Boolean {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe. Both
        // parsing and the cutoff use UTC, so the device time zone does not shift the day.
        val formatter = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        return try {
            val parsedDate = formatter.parse(this)

            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // The cutoff is now minus days, keeping the current time of day. For example, with
            // days = 7 at 12:00 UTC on 25-01-2024, the cutoff is 18-01-2024 12:00. "18-01-2024"
            // parses as midnight and gives false, while "19-01-2024" gives true. Future dates also
            // give true.
            calendar.add(Calendar.DAY_OF_YEAR, -days)
            val cutoffDate = calendar.time

            parsedDate != null && parsedDate.after(cutoffDate)
        } catch (e: Throwable) {
            // Unparseable input is logged and reported as not within range.
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "IS_DATE_WITHIN_N_DAYS_EXCEPTION"
            )
            false
        }
    }

    /**
     * Splits a 16-character token from the rest of the string.
     *
     * The token is taken from characters 19 to 35 when the string is long enough,
     * otherwise from the first 16 characters.
     *
     * Example:
     * ```
     * val (token, rest) = "someLongStringWithTokens".splitTokenParts()
     * ```
     *
     * @return Pair of the token and the remaining string, or empty strings if the string is too short
     */
    @JvmStatic
    fun String.splitTokenParts(): Pair<String, String> {
        return when {
            // With length 20, the token is the first 16 characters and the rest is 4. With length
            // 40, the token is indices 19..34 and the rest is the first 19 plus the last 5
            // characters, 24 in all. A length of exactly 35 takes the last branch.
            this.length < 16 -> Pair("", "")
            this.length < 35 -> Pair(this.take(16), this.drop(16))
            else -> {
                val first = this.substring(19, 35)
                val second = this.removeRange(19, 35)
                Pair(first, second)
            }
        }
    }

    /**
     * Extracts the parameter value from GAM (Google Ad Manager) response JSON.
     *
     * Example:
     * ```
     * val parameter = gamResponseJson.getGamParameter()
     * ```
     *
     * @return Parameter value if found, null otherwise
     */
    @JvmStatic
    fun String.getGamParameter(): String? {
        return try {
            val targetClassName = "abc"
            val targetSourceName = "Crackle"

            val rootJson = JSONObject(this)

            // Only the first adapter whose "Ad Source Name" and credentials "class_name" both
            // match exactly is used.
            val adapterResponses = rootJson.optJSONArray("Adapter Responses") ?: return null
            val adapterJsonList: List<JSONObject> = (0 until adapterResponses.length()).mapNotNull { index ->
                adapterResponses.optJSONObject(index)
            }

            val targetAdapter = adapterJsonList.firstOrNull { adapter ->
                val adSourceName = adapter.optString("Ad Source Name")
                val credentials = adapter.optJSONObject("Credentials")
                val className = credentials?.optString("class_name")

                adSourceName == targetSourceName && className == targetClassName
            } ?: return null

            val credentials = targetAdapter.optJSONObject("Credentials") ?: return null
            val paramValue = credentials.optString("parameter")

            // optString returns "" for a missing key, so an absent or empty "parameter" both yield
            // null.
            paramValue.ifEmpty { null }
        } catch (e: Throwable) {
            // Malformed JSON throws here; it is logged and null is returned.
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "GET_PARAMS_VALUE_FROM_GAM_EXCEPTION"
            )
            null
        }
    }
}
