/*
 * Gathers device settings and status into the shared RequestContext.deviceExtensions object, and
 * provides helpers for hashing strings and classifying the network. populateExtensions replaces
 * that object with a fresh one filled from Settings.Global and Settings.System. It therefore has
 * to run before collectDeviceStatus, or the status values are lost with the old object. Every
 * reader catches Throwable and falls back to an empty string, 0 or false, so missing settings,
 * absent services or denied permissions do not reach callers as exceptions.
 */
package tech.jalvalor.cracklertbsdk.core.domain.extension

import android.Manifest
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.ContentResolver
import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager

import java.security.MessageDigest
import java.util.TimeZone

import tech.jalvalor.cracklertbsdk.core.data.network.model.request.DeviceExtensions
import tech.jalvalor.cracklertbsdk.core.domain.manager.RequestContext

/**
 * The assignment happens after the apply block finishes, so the object is stored even if a setter
 * throws. Fields after the one that threw then keep their constructor defaults.
 */
internal fun populateExtensions(context: Context) {
    val resolver = context.contentResolver
    RequestContext.deviceExtensions =
        DeviceExtensions().apply {
            // Each getter already catches its own errors, so this outer catch only matters if a
            // property setter itself throws.
            try {
                airplaneMode = resolver.getGlobalSetting(Settings.Global.AIRPLANE_MODE_ON)
                alwaysFinishActivities = resolver.getGlobalSetting(Settings.Global.ALWAYS_FINISH_ACTIVITIES)
                appIdleConstants = resolver.getGlobalSetting("app_idle_constants")
                appStandbyEnabled = resolver.getGlobalSetting("app_standby_enabled")
                batteryStatsConstants = resolver.getGlobalSetting("battery_stats_constants")
                dataRoaming1 = resolver.getGlobalSetting("data_roaming1")
                dataRoaming = resolver.getGlobalSetting(Settings.Global.DATA_ROAMING)
                defaultRestrictBackgroundData = resolver.getGlobalSetting("default_restrict_background_data")
                forceAllowOnExternal = resolver.getGlobalSetting("force_allow_on_external")
                forceResizableActivities = resolver.getGlobalSetting("force_resizable_activities")
                headsUpNotificationsEnabled = resolver.getGlobalSetting("heads_up_notifications_enabled")
                lowPower = resolver.getGlobalSetting("low_power")
                mobileDataAlwaysOn = resolver.getGlobalSetting("mobile_data_always_on")
                ringerMode = resolver.getSystemSetting(Settings.Global.MODE_RINGER)
                musicInWhiteList = resolver.getGlobalSetting("music_in_white_list")
                needTracking = resolver.getGlobalSetting("need_tracking")
                nightDisplayForcedAutoModeAvailable = resolver.getGlobalSetting("night_display_forced_auto_mode_available")
                packageVerifierEnable = resolver.getGlobalSetting("package_verifier_enable")
                passportAdStatus = resolver.getGlobalSetting("passport_ad_status")
                personalizedAdEnabled = resolver.getGlobalSetting("personalized_ad_enabled")
                preferredNetworkMode = resolver.getGlobalSetting("preferred_network_mode")
                setInstallLocation = resolver.getGlobalSetting("set_install_location")
                stayOnWhilePluggedIn = resolver.getGlobalSetting(Settings.Global.STAY_ON_WHILE_PLUGGED_IN)
                sysUidCpuPower = resolver.getGlobalSetting("sys_uidcpupower")
                userAggregate = resolver.getGlobalSetting("user_aggregate")
                wifiOn = resolver.getGlobalSetting(Settings.Global.WIFI_ON)
                zenMode = resolver.getGlobalSetting("zen_mode")
                zramEnabled = resolver.getGlobalSetting("zram_enabled")
                // From here on, the keys are read from the Settings.System table instead of
                // Settings.Global.
                accelerometerRotation = resolver.getSystemSetting(Settings.System.ACCELEROMETER_ROTATION)
                contrastAlpha = resolver.getSystemSetting("contrast_alpha")
                darkModeEnable = resolver.getSystemSetting("dark_mode_enable")
                deviceLevelList = resolver.getSystemSetting("deviceLevelList")
                dimScreen = resolver.getSystemSetting("dim_screen")
                displayColorMode = resolver.getSystemSetting("display_color_mode")
                fontScale = resolver.getSystemSetting(Settings.System.FONT_SCALE)
                smallWindow = resolver.getSystemSetting("is_small_window")
                screenAutoBrightnessAdj = resolver.getSystemSetting("screen_auto_brightness_adj")
                screenBrightness = resolver.getSystemSetting(Settings.System.SCREEN_BRIGHTNESS)
                screenBrightnessMode = resolver.getSystemSetting(Settings.System.SCREEN_BRIGHTNESS_MODE)
                screenGameMode = resolver.getSystemSetting("screen_game_mode")
                screenOffTimeout = resolver.getSystemSetting(Settings.System.SCREEN_OFF_TIMEOUT)
                systemLocales = resolver.getSystemSetting("system_locales")
                userRotation = resolver.getSystemSetting(Settings.System.USER_ROTATION)
                volumeMusic = resolver.getSystemSetting("volume_music")
            } catch (e: Throwable) { }
        }
}

/**
 * Returns the stored text for the key. Any exception from the lookup becomes an empty string.
 */
private fun ContentResolver.getGlobalSetting(name: String): String =
    try {
        Settings.Global.getString(this, name)
    } catch (e: Throwable) {
        ""
    }

/**
 * Same contract as getGlobalSetting, but it reads from Settings.System.
 */
private fun ContentResolver.getSystemSetting(name: String): String =
    try {
        Settings.System.getString(this, name)
    } catch (e: Throwable) {
        ""
    }

/**
 * Returns the digest of s's UTF-8 bytes as lowercase hex. Empty input, or any failure such as an
 * unknown algo name, returns an empty string.
 */
internal fun Context.hashString(
    s: String,
    algo: String,
): String =
    try {
        if (s == "") {
            ""
        } else {
            val messageDigest = MessageDigest.getInstance(algo)
            messageDigest.update(s.toByteArray(Charsets.UTF_8))
            val bytes = messageDigest.digest()
            val hexString = StringBuffer()

            // Each byte adds exactly two hex characters, so a 32-byte SHA-256 digest becomes 64
            // characters. For example, byte 0x0A masks to 0x10A, prints as "10a", and appends
            // "0a".
            bytes.forEach {
                // Setting bit 8 keeps a leading zero, which substring(1) then cuts off the 1
                val hex = Integer.toHexString((0xFF and it.toInt()) or 0x100)
                hexString.append(hex.substring(1))
            }
            hexString.toString()
        }
    } catch (e: Throwable) {
        ""
    }

/**
 * Maps the network to a code. Ethernet gives 1 and Wi-Fi gives 2, while cellular gives 4 to 7 by
 * generation. It returns 3 when there is no active network, no capabilities, no NetworkInfo, or an
 * unlisted cellular subtype. It returns 0 for other transports, for any exception, and through the
 * trailing elvis when the ConnectivityManager cast yields null.
 */
internal fun Context.getNetworkType(): Int =
    try {
        (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.let { connectivityManager ->
            val network = connectivityManager.activeNetwork ?: return@let 3
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(network) ?: return@let 3
            // Order matters: a network that reports both Ethernet and Wi-Fi transport gets 1,
            // because Ethernet is tested first.
            when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 1
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 2
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    @Suppress("DEPRECATION")
                    val networkInfo = connectivityManager.getNetworkInfo(network) ?: return@let 3
                    val subtype = networkInfo.subtype
                    // 4: 2G, 5: 3G, 6: 4G, 7: 5G
                    when {
                        subtype in
                            arrayOf(
                                TelephonyManager.NETWORK_TYPE_1xRTT,
                                TelephonyManager.NETWORK_TYPE_CDMA,
                                TelephonyManager.NETWORK_TYPE_EDGE,
                                TelephonyManager.NETWORK_TYPE_GPRS,
                                TelephonyManager.NETWORK_TYPE_IDEN,
                            ) -> 4
                        subtype in
                            arrayOf(
                                TelephonyManager.NETWORK_TYPE_EVDO_0,
                                TelephonyManager.NETWORK_TYPE_EVDO_A,
                                TelephonyManager.NETWORK_TYPE_EVDO_B,
                                TelephonyManager.NETWORK_TYPE_HSPA,
                                TelephonyManager.NETWORK_TYPE_UMTS,
                                TelephonyManager.NETWORK_TYPE_HSUPA,
                                TelephonyManager.NETWORK_TYPE_HSDPA,
                                TelephonyManager.NETWORK_TYPE_EHRPD,
                            ) -> 5
                        subtype in
                            arrayOf(
                                TelephonyManager.NETWORK_TYPE_HSPAP,
                                TelephonyManager.NETWORK_TYPE_LTE,
                            ) -> 6
                        subtype == TelephonyManager.NETWORK_TYPE_NR -> 7
                        else -> 3
                    }
                }
                else -> 0
            }
        }
    } catch (e: Throwable) {
        0
    } ?: 0

/**
 * Can be called on a null Context, which returns false. It also returns false without throwing
 * when ACCESS_NETWORK_STATE is not granted.
 */
internal fun Context?.isNetworkConnected(): Boolean =
    try {
        if (this == null) {
            false
        } else {
            val connectivityManager =
                if (
                    checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) ==
                    android.content.pm.PackageManager.PERMISSION_GRANTED
                ) {
                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                } else {
                    null
                }

            // Only whether there is an active network is checked.
            connectivityManager?.activeNetwork != null
        }
    } catch (e: Throwable) {
        false
    }

/**
 * Writes status fields in place on the current RequestContext.deviceExtensions. Each field has its
 * own try, so a failing probe leaves only that field at its fallback. debug is always set to
 * false.
 */
internal fun collectDeviceStatus(context: Context) {
    try {
        RequestContext.deviceExtensions.totalInternalMemory =
            try {
                val stat = StatFs(Environment.getDataDirectory().path)
                // Sizes are converted from bytes to whole MiB. For example, 4096-byte blocks times
                // 1,000,000 blocks is 4,096,000,000 bytes, which becomes 3906.
                val bytesAvailable: Long = stat.blockSizeLong * stat.blockCountLong
                (bytesAvailable / 1024 / 1024).toInt()
            } catch (e: Throwable) {
                0
            }

        RequestContext.deviceExtensions.availableInternalMemory =
            try {
                val stat = StatFs(Environment.getDataDirectory().path)
                // Uses availableBlocksLong, the free blocks available to apps, instead of the
                // total block count used above.
                val bytesAvailable: Long = stat.blockSizeLong * stat.availableBlocksLong
                (bytesAvailable / 1024 / 1024).toInt()
            } catch (e: Throwable) {
                0
            }

        // Reads the remaining battery charge as an integer percentage.
        RequestContext.deviceExtensions.batteryLevel =
            try {
                (
                    context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                ).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            } catch (e: Throwable) {
                0
            }

        RequestContext.deviceExtensions.batterySaver =
            try {
                (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode
            } catch (e: Throwable) {
                false
            }

        // Checks that resources and configuration are not null first. It then masks the night bits
        // of uiMode and compares them with UI_MODE_NIGHT_YES, so both NIGHT_NO and NIGHT_UNDEFINED
        // give false.
        RequestContext.deviceExtensions.darkMode =
            try {
                (
                    context.resources != null &&
                        context.resources.configuration != null
                ) && (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES
            } catch (e: Throwable) {
                false
            }

        RequestContext.deviceExtensions.timeZone =
            try {
                // Stores the ID of the default time zone, not a numeric offset.
                TimeZone.getDefault().id
            } catch (e: Throwable) {
                ""
            }

        RequestContext.deviceExtensions.isVPN =
            try {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // True if any known network, not just the active one, has VPN transport. A network
                // whose capabilities come back null counts as false through the == true
                // comparison.
                connectivityManager.allNetworks.any { network ->
                    connectivityManager
                        .getNetworkCapabilities(
                            network,
                        )?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ==
                        true
                }
            } catch (e: Throwable) {
                false
            }

        RequestContext.deviceExtensions.isSDCardAvl =
            try {
                // Only the fully mounted state counts, so MEDIA_MOUNTED_READ_ONLY gives false.
                Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
            } catch (e: Throwable) {
                false
            }

        RequestContext.deviceExtensions.bluetoothOn =
            try {
                // On a device without a Bluetooth adapter getDefaultAdapter returns null, which
                // becomes false.
                BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
            } catch (e: Throwable) {
                false
            }

        RequestContext.deviceExtensions.wired =
            try {
                (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isWiredHeadsetOn
            } catch (e: Throwable) {
                false
            }

        // threshold is the available-memory level in bytes at which the system treats memory as
        // low. It is stored in MiB, like the storage sizes.
        RequestContext.deviceExtensions.memoryThreshold =
            try {
                val activityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memoryInfo = ActivityManager.MemoryInfo()
                // getMemoryInfo fills the passed object in place. A separate MemoryInfo is fetched
                // again below to read lowMemory.
                activityManager.getMemoryInfo(memoryInfo)
                (memoryInfo.threshold / 1024 / 1024).toInt()
            } catch (e: Throwable) {
                0
            }

        RequestContext.deviceExtensions.lowMemory =
            try {
                val activityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(memoryInfo)
                memoryInfo.lowMemory
            } catch (e: Throwable) {
                false
            }

        // Always false; it is not derived from any build or debuggable flag.
        RequestContext.deviceExtensions.debug = false
    } catch (e: Throwable) {
    }
}
