/*
 * Gathers device, locale, screen and advertising details once and stores them as
 * RequestContext.device, which later bid requests reuse and partly refresh. Most lookups go
 * through safe, so a failing system call yields null or an empty value instead of aborting.
 * onComplete runs only after the device is assigned. RequestContext.deviceExtensions must already
 * be set, otherwise collect throws before that point.
 */
package tech.jalvalor.cracklertbsdk.core.domain.manager

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Device
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Geo
import tech.jalvalor.cracklertbsdk.core.domain.extension.getNetworkType
import tech.jalvalor.cracklertbsdk.core.domain.extension.hashString
import tech.jalvalor.cracklertbsdk.core.domain.utils.Utils

internal object DeviceInfoCollector {

    suspend fun collect(context: Context, onComplete: Runnable) {
        // Null when the advertising id lookup fails. In that case ifa is empty and dnt and lmt are
        // 0.
        val adInfo = safe { AdvertisingIdClient.getAdvertisingIdInfo(context) }

        val telephonyManager =
            safe { context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager }
        val country = safe {
            // Converts the two-letter network country to a three-letter code, for example "us" to
            // "USA". With no network country, the default locale's country is used.
            telephonyManager?.networkCountryIso.orEmpty().run {
                if (isEmpty()) Locale.getDefault().isO3Country else Locale("", this).isO3Country
            }
        }.orEmpty()

        // The user agent lookup runs on the main thread. An empty or failed result falls back to
        // the http.agent system property.
        val userAgent = withContext(Dispatchers.Main) {
            try {
                WebSettings.getDefaultUserAgent(context)
                    .ifEmpty { System.getProperty("http.agent").orEmpty() }
            } catch (t: Throwable) {
                System.getProperty("http.agent").orEmpty()
            }
        }

        val displayMetrics = context.resources.displayMetrics
        val androidId = safe {  Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty() }.orEmpty()

        // Offset in minutes at the current instant, including daylight saving. For example,
        // UTC+5:30 is 19,800,000 ms, giving 330.
        val timezoneOffset = run {
            val tz = TimeZone.getDefault()
            val cal = Calendar.getInstance(tz)
            (tz.getOffset(cal.time.time) / 60000)
        }

        val geo = Geo(country, timezoneOffset)

        val deviceType = run {
            val isTv = safe {
                (context.getSystemService(Context.UI_MODE_SERVICE) as android.app.UiModeManager)
                    .currentModeType == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
            } ?: false

            val hasLeanback =
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
            val isTablet = context.resources.configuration
                .let { it.screenLayout and android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK } >=
                    android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE

            // TV is checked before tablet, so a large-screen TV still reports 3. Screens LARGE or
            // bigger report 5, and everything else reports 4.
            when {
                isTv || hasLeanback -> 3
                isTablet -> 5
                else -> 4
            }
        }

        // mccmnc joins mcc and mnc with a dash, for example 310-260. sha1 and md5 are both hashes
        // of the same Android id, which is empty when it cannot be read.
        RequestContext.device = Device(
            geo = geo,
            dnt = if (adInfo?.isLimitAdTrackingEnabled == true) 1 else 0,
            lmt = if (adInfo?.isLimitAdTrackingEnabled == true) 1 else 0,
            ua = userAgent,
            devicetype = deviceType,
            make = Build.BRAND.orEmpty(),
            model = Build.MODEL.orEmpty(),
            os = "Android",
            osv = Build.VERSION.RELEASE.orEmpty(),
            hwv = Build.HARDWARE.orEmpty(),
            h = displayMetrics.heightPixels,
            w = displayMetrics.widthPixels,
            ppi = displayMetrics.densityDpi,
            pxratio = displayMetrics.density,
            js = 1,
            language = Locale.getDefault().language.orEmpty(),
            carrier = telephonyManager?.networkOperatorName.orEmpty(),
            mccmnc = context.resources.configuration.let { "${it.mcc}-${it.mnc}" },
            connectionType = context.getNetworkType(),
            ifa = adInfo?.id.orEmpty(),
            sha1 = context.hashString(androidId, "SHA-1"),
            md5 = context.hashString(androidId, "MD5"),
            ext = RequestContext.deviceExtensions,
            crackleId = Utils.crackleId.get(),
        )

        onComplete.run()
    }

    /**
     * Swallows any Throwable, including errors, and maps it to null.
     */
    private inline fun <T> safe(block: () -> T?): T? = try {
        block()
    } catch (t: Throwable) {
        null
    }
}
