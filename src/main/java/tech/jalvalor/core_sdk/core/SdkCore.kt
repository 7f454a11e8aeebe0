/*
 * Wires configuration, the shared ad cache and full-screen display together, mostly through state
 * held on Cache. initFromConfig decrypts a config token into Cache.flagState and may hand a fetch
 * launcher to NetworkMonitor. cacheAd adds ads to Cache.entries, keeps them ordered by
 * AdapterEcpmComparator, then schedules expiry. Most methods report failures to ErrorReporter with
 * a tag rather than throwing.
 */
package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.core.AdUtils.splitTokenParts

import tech.jalvalor.core_sdk.core.AdUtils.getGamParameter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import androidx.annotation.Keep
import java.lang.ref.WeakReference
import java.util.Collections
import kotlin.math.pow
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.ads.CrackleFullScreenActivity
import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

@Keep
object SdkCore {
    @Keep
    var sspMap: MutableMap<String, SSP> = Collections.synchronizedMap(mutableMapOf())

    @Keep
    var appKey = ""

    @Keep
    var appSecret = ""

    /**
     * Reads the disabled flag while holding the Cache.sdkState lock, so it sees a value that
     * another thread wrote under the same lock.
     */
    @get:Keep
    val isSdkEnabled: Boolean
        get() = synchronized(Cache.sdkState) { !Cache.sdkState.disabled }

    @Keep
    fun initFromConfig(context: Context, config: String) {
        try {
            // Returns quietly when the config carries no parameter or when either token part is
            // empty.
            val gamParam = config.getGamParameter() ?: return
            val (adsKey, token) = gamParam.splitTokenParts()
            if (adsKey.isEmpty() || token.isEmpty()) return

            val decrypted = Cache.decryptAes(token, adsKey)
            // A decrypted result of an empty JSON object ends setup before parsing, so the
            // previous flag state stays in place.
            if (decrypted == "{}") return

            val parsedGam = AppDataRepository.json.decodeFromString(GamParameters.serializer(), decrypted)
            Cache.flagState = parsedGam

            if (Cache.flagState.adsEnabled == true) {
                ErrorReporter.initialize(context)
            }

            // When limitAds is true, a fetch is forced and the zero-count check below is skipped.
            val shouldSwitchConfig = Cache.flagState.limitAds == true
            // Nothing to start when every category has both counts at zero
            if (!shouldSwitchConfig &&
                EventRegistry.apiEndpoints.categories.all { it.primaryCount == 0 && it.secondaryCount == 0 }
            ) return

            val launcher = ConfigFetchLauncher(
                context = context,
                forceFetch = shouldSwitchConfig,
                cacheExpired = false
            )
            NetworkMonitor(context, launcher)
        } catch (e: Throwable) {
            // Any Throwable, including JSON parse errors, is reported under this tag, so callers
            // never see an exception.
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "INTERACTION_GAM_EXCEPTION"
            )
        }
    }

    /**
     * The delay doubles from 2000 ms with each retry, capped at 2^6: 0 gives 2000, 3 gives 16000,
     * and 6 or more gives 128000. Negative counts give 0, since 0.5 truncates to 0.
     */
    fun getRetryDelay(retryCount: Int): Long {
        return 2.0.pow(minOf(6, retryCount)).toLong() * 2000L
    }

    @Keep
    fun registerSsp(ssp: SSP) {
        synchronized(Cache.sspMap) {
            Cache.sspMap[ssp.name] = ssp
        }
    }

    @Keep
    fun cacheAd(
        context: Context,
        adName: String,
        adFormat: AdFormat2,
        ad: Any,
        loadedTime: Int,
        adUnit: String,
        adTypeName: CrackleAd,
        uniqueNameId: String
    ) {
        try {
            // loadedTime is in minutes, so a value of 30 sets expiry 1,800,000 ms from now.
            val expiresAt = System.currentTimeMillis() + 60000 * loadedTime

            // The second element is matched against instance ids only when adName is "13" and ad
            // is a list of at least two elements; every other case stores null.
            val instances = if (adName == "13" && ad is List<*> && ad.size >= 2) {
                synchronized(Cache.instanceStore) {
                    Cache.instanceStore.adInstances.firstOrNull { it.id == (ad[1]) }
                }
            } else {
                null
            }

            synchronized(Cache.entries) {
                Cache.entries.add(
                    CachedAd2(
                        adName,
                        Cache.findAdUnit(adFormat, adUnit),
                        ad,
                        expiresAt,
                        adTypeName,
                        instances,
                        uniqueNameId
                    )
                )
                // Each add re-sorts the whole list with AdapterEcpmComparator, so the list follows
                // that comparator's order after every insert.
                if (Cache.entries.size > 1) Cache.entries.sortWith(AdapterEcpmComparator())
            }

            Cache.scheduleExpiry(context)
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "GETTING_AD_EXCEPTION")
        }
    }

    @Keep
    fun removeCachedAd(uniqueNameId: String) {
        // An empty id returns early, so this call can never remove entries whose id is empty.
        if (uniqueNameId.isEmpty()) return

        try {
            synchronized(Cache.pendingAds) {
                Cache.pendingAds.removeAll { it.uniqueNameId == uniqueNameId }
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(e.stackTraceToString(), "IMPRESSION_AD_EXCEPTION")
        }
    }

    @Keep
    fun setRegionIfSupported(context: Context, region: String) {
        // The comparison ignores case, but the region is stored with its original casing;
        // ErrorReporter is re-initialized only when the region actually changes.
        if (region.isNotEmpty() && Cache.currentKey.lowercase() != region.lowercase() && region.lowercase() in SupportedRegions.regions) {
            Cache.currentKey = region
            ErrorReporter.initialize(context)
        }
    }

    @Keep
    fun addGamNativeAd(crackleAdLoader: CrackleAdLoader, crackleNativeAd: CrackleNativeAd) {
        try {
            synchronized(CrackleGamNativeAdView.cacheNativeAd) {
                CrackleGamNativeAdView.cacheNativeAd.add(crackleAdLoader to crackleNativeAd)
            }
        } catch (e: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "GAM_NATIVE_AD_FROM_SSP_EXCEPTION"
            )
        }
    }

    @Keep
    fun reportSspException(exceptionMessage: String, name: String) {
        ErrorReporter.logErrorWithDefaults(exceptionMessage, "SSP_EXCEPTION", name)
    }

    @Keep
    fun showFullScreenAd(
        activity: Activity,
        viewGroup: ViewGroup,
        crackleAdListener: CrackleAdListener,
        duration: Int,
        ad: Any,
        name: String,
        crackleUserRewardListener: CrackleUserRewardListener?
    ) {
        // These fields are set before startActivity so they are in place on launch; the view and
        // ad are held weakly, so these static fields do not keep them alive.
        CrackleFullScreenActivity.adViewReference = WeakReference(viewGroup)
        CrackleFullScreenActivity.crackleAdListener = crackleAdListener
        CrackleFullScreenActivity.crackleUserRewardListener = crackleUserRewardListener
        CrackleFullScreenActivity.adToDestroy = WeakReference(ad)
        CrackleFullScreenActivity.adDurationInSec = duration
        CrackleFullScreenActivity.sspName = name
        activity.startActivity(Intent(activity, CrackleFullScreenActivity::class.java))
    }
}
