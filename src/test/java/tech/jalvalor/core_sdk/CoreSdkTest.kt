package tech.jalvalor.core_sdk

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.ApiCache
import tech.jalvalor.core_sdk.core.AppDataRepository
import tech.jalvalor.core_sdk.core.MeasurementConfig
import tech.jalvalor.core_sdk.core.RemoteConfig
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.core.loadAdForFormat
import tech.jalvalor.customadapter.CrackleMediationAdapter
import java.util.concurrent.atomic.AtomicBoolean

/** The mediation core's jobs: start-up, and a load of each format through the waterfall to an SSP. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
// Start-up runs once per process, so its test runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class CoreSdkTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun unit(format: AdFormat2, id: String, vararg ssps: String) = AdUnitInfo(
        adType = format.label,
        localID = id,
        generatedID = id,
        dspList = ssps.map { MeasurementConfig(id = it) },
        sspTimeout = 0
    )

    @org.junit.Before
    fun forgetEarlierSsps() {
        // The SDK's state lives in objects shared by every test of the run.
        ApiCache.sspMap.clear()
        synchronized(ApiCache.cacheAd) { ApiCache.cacheAd.clear() }
    }

    private fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun aStartUpInitialisesEachRegisteredSspTheStoredConfigEnables() {
        val enabled = RecordingSsp("7")
        val notEnabled = RecordingSsp("8")
        // Registered the way the adapters' SdkInitialization providers do it.
        SdkCore.sspMap = SdkCore.sspMap.toMutableMap().apply {
            put(enabled.name, enabled)
            put(notEnabled.name, notEnabled)
        }
        // A config an earlier run stored: SSP 7 enabled, with its key under "s7=".
        val config = RemoteConfig(ids = listOf("7"), appKey = "s3=a~~~s7=key-seven")
        runBlocking {
            with(AppDataRepository) {
                context.dataStoreDelegate.edit {
                    it[stringPreferencesKey("ad_units_info")] = AppDataRepository.json.encodeToString(RemoteConfig.serializer(), config)
                }
            }
        }
        val callbackRan = AtomicBoolean(false)

        CrackleMediationAdapter.crackleInitialize(context)
        CrackleSdk.initialize(context) { callbackRan.set(true) }
        waitFor { callbackRan.get() && enabled.inits.isNotEmpty() }

        assertEquals(listOf("key-seven"), enabled.inits)
        assertTrue(notEnabled.inits.isEmpty())
        assertTrue(ApiCache.sspMap.containsKey("7"))
        assertTrue(callbackRan.get())
    }

    @Test
    fun eachFormatLoadsThroughTheWaterfallFromItsSsp() {
        val ssp = RecordingSsp("21")
        ApiCache.sspMap["21"] = ssp
        val units = listOf(
            unit(AdFormat2.I, "/1/app/INT_1_1_a", "21"),
            unit(AdFormat2.R, "/1/app/RWD_1_1_a", "21"),
            unit(AdFormat2.RI, "/1/app/RWI_1_1_a", "21"),
            unit(AdFormat2.AO, "/1/app/APO_1_1_a", "21"),
            unit(AdFormat2.B(), "/1/app/BAN_50_320_a", "21"),
            unit(AdFormat2.N, "/1/app/NAT_1_1_a", "21")
        )
        units.forEach { loadAdForFormat(it, context) }
        waitFor { ssp.loads.size >= units.size }

        assertEquals(
            setOf("I:/1/app/INT_1_1_a", "R:/1/app/RWD_1_1_a", "RI:/1/app/RWI_1_1_a", "AO:/1/app/APO_1_1_a",
                "B:/1/app/BAN_50_320_a", "N:/1/app/NAT_1_1_a"),
            ssp.loads.toSet()
        )
    }

    private class RecordingListener : tech.jalvalor.core_sdk.listener.CrackleAdListener {
        @Volatile var loaded: Double? = null
        @Volatile var failed: AdsError? = null
        override fun onAdLoaded(price: Double) { loaded = price }
        override fun onAdFailedToLoad(error: AdsError) { failed = error }
        override fun onAdDisplayed() {}
        override fun onAdFailedToShow(error: AdsError) {}
        override fun onAdDismissed() {}
        override fun onAdClicked() {}
    }

    @Test
    fun interstitialLoadReturnsTheAdItsSspCachedToTheListener() {
        ApiCache.sspMap["31"] = RecordingSsp("31", fill = true, price = 2.5)
        val id = "/1/app/INT_3_1_b"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.I, id, "31")))
        val listener = RecordingListener()
        val ad = tech.jalvalor.core_sdk.ads.CrackleInterstitialAd(context, id)
        ad.setListener(listener)

        ad.loadAd()
        waitFor { listener.loaded != null || listener.failed != null }

        assertEquals(null, listener.failed)
        assertTrue(listener.loaded != null)
        assertTrue(ad.isReady())
    }

    @Test
    fun rewardedLoadReturnsTheAdItsSspCachedToTheListener() {
        ApiCache.sspMap["33"] = RecordingSsp("33", fill = true, price = 4.0)
        val id = "/1/app/RWD_3_3_b"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.R, id, "33")))
        val listener = RecordingListener()
        val ad = tech.jalvalor.core_sdk.ads.CrackleRewardedAd(context, id)
        ad.setListener(listener)

        ad.loadAd()
        waitFor { listener.loaded != null || listener.failed != null }

        assertEquals(null, listener.failed)
        assertTrue(listener.loaded != null)
        assertTrue(ad.isReady())
    }

    @Test
    fun appOpenLoadReturnsTheAdItsSspCachedToTheListener() {
        ApiCache.sspMap["34"] = RecordingSsp("34", fill = true, price = 3.0)
        val id = "/1/app/APO_3_4_b"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.AO, id, "34")))
        val listener = RecordingListener()
        val ad = tech.jalvalor.core_sdk.ads.CrackleAppOpenAd(context, id)
        ad.setListener(listener)

        ad.loadAd()
        waitFor { listener.loaded != null || listener.failed != null }

        assertEquals(null, listener.failed)
        assertTrue(listener.loaded != null)
        assertTrue(ad.isReady())
    }

    @Test
    fun rewardedInterstitialLoadReturnsTheAdItsSspCachedToTheListener() {
        ApiCache.sspMap["35"] = RecordingSsp("35", fill = true, price = 1.5)
        val id = "/1/app/RWI_3_5_b"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.RI, id, "35")))
        val listener = RecordingListener()
        val ad = tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd(context, id)
        ad.setListener(listener)

        ad.loadAd()
        waitFor { listener.loaded != null || listener.failed != null }

        assertEquals(null, listener.failed)
        assertTrue(listener.loaded != null)
        assertTrue(ad.isReady())
    }

    @Test
    fun theGoogleMediationAdapterHandsALoadedInterstitialToItsCallback() {
        ApiCache.sspMap["36"] = RecordingSsp("36", fill = true, price = 2.0)
        val id = "/1/app/INT_3_6_b"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.I, id, "36")))
        val parameters = android.os.Bundle().apply { putString("parameter", "{\"ad_unit_id\":\"$id\",\"fp\":\"0\"}") }
        val loaded = java.util.concurrent.atomic.AtomicReference<Any?>()
        val callback = object : com.google.android.gms.ads.mediation.MediationAdLoadCallback<
            com.google.android.gms.ads.mediation.MediationInterstitialAd,
            com.google.android.gms.ads.mediation.MediationInterstitialAdCallback> {
            override fun onSuccess(mediationAd: com.google.android.gms.ads.mediation.MediationInterstitialAd):
                com.google.android.gms.ads.mediation.MediationInterstitialAdCallback? {
                loaded.set(mediationAd)
                return null
            }
            override fun onFailure(adError: com.google.android.gms.ads.AdError) { loaded.set(adError) }
        }

        CrackleMediationAdapter().loadInterstitialAd(
            com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration(context, parameters), callback
        )
        waitFor { loaded.get() != null }

        assertTrue(loaded.get() is tech.jalvalor.customadapter.InterstitialAdAdapter)
    }

    @Test
    fun theGoogleMediationAdapterHandsAFilledBannerAndNativeAdToItsCallbacks() {
        ApiCache.sspMap["39"] = RecordingSsp("39", fill = true, price = 1.5)
        val banner = "/1/app/BAN_50_320_n"
        val native = "/1/app/NAT_1_1_n"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.B(), banner, "39"), unit(AdFormat2.N, native, "39")))
        fun parameters(id: String) = android.os.Bundle().apply { putString("parameter", "{\"ad_unit_id\":\"$id\",\"fp\":\"0\"}") }
        val bannerResult = java.util.concurrent.atomic.AtomicReference<Any?>()
        val nativeResult = java.util.concurrent.atomic.AtomicReference<Any?>()

        CrackleMediationAdapter().loadBannerAd(
            com.google.android.gms.ads.mediation.MediationBannerAdConfiguration(context, parameters(banner)),
            object : com.google.android.gms.ads.mediation.MediationAdLoadCallback<
                com.google.android.gms.ads.mediation.MediationBannerAd,
                com.google.android.gms.ads.mediation.MediationBannerAdCallback> {
                override fun onSuccess(mediationAd: com.google.android.gms.ads.mediation.MediationBannerAd):
                    com.google.android.gms.ads.mediation.MediationBannerAdCallback? { bannerResult.set(mediationAd); return null }
                override fun onFailure(adError: com.google.android.gms.ads.AdError) { bannerResult.set(adError) }
            }
        )
        CrackleMediationAdapter().loadNativeAdMapper(
            com.google.android.gms.ads.mediation.MediationNativeAdConfiguration(context, parameters(native)),
            object : com.google.android.gms.ads.mediation.MediationAdLoadCallback<
                com.google.android.gms.ads.mediation.NativeAdMapper,
                com.google.android.gms.ads.mediation.MediationNativeAdCallback> {
                override fun onSuccess(mediationAd: com.google.android.gms.ads.mediation.NativeAdMapper):
                    com.google.android.gms.ads.mediation.MediationNativeAdCallback? { nativeResult.set(mediationAd); return null }
                override fun onFailure(adError: com.google.android.gms.ads.AdError) { nativeResult.set(adError) }
            }
        )
        waitFor { bannerResult.get() != null && nativeResult.get() != null }

        assertTrue(bannerResult.get() is com.google.android.gms.ads.mediation.MediationBannerAd)
        val mapper = nativeResult.get() as com.google.android.gms.ads.mediation.NativeAdMapper
        assertEquals("Headline from 39", mapper.headline)
    }

    @Test
    fun theGoogleMediationAdapterRelaysBannerAndNativeNoFillsToItsCallbacks() {
        val ssp = RecordingSsp("38")
        ApiCache.sspMap["38"] = ssp
        val banner = "/1/app/BAN_50_320_m"
        val native = "/1/app/NAT_1_1_m"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.B(), banner, "38"), unit(AdFormat2.N, native, "38")))
        fun parameters(id: String) = android.os.Bundle().apply { putString("parameter", "{\"ad_unit_id\":\"$id\",\"fp\":\"0\"}") }
        val bannerResult = java.util.concurrent.atomic.AtomicReference<Any?>()
        val nativeResult = java.util.concurrent.atomic.AtomicReference<Any?>()

        CrackleMediationAdapter().loadBannerAd(
            com.google.android.gms.ads.mediation.MediationBannerAdConfiguration(context, parameters(banner)),
            object : com.google.android.gms.ads.mediation.MediationAdLoadCallback<
                com.google.android.gms.ads.mediation.MediationBannerAd,
                com.google.android.gms.ads.mediation.MediationBannerAdCallback> {
                override fun onSuccess(mediationAd: com.google.android.gms.ads.mediation.MediationBannerAd):
                    com.google.android.gms.ads.mediation.MediationBannerAdCallback? { bannerResult.set(mediationAd); return null }
                override fun onFailure(adError: com.google.android.gms.ads.AdError) { bannerResult.set(adError) }
            }
        )
        CrackleMediationAdapter().loadNativeAdMapper(
            com.google.android.gms.ads.mediation.MediationNativeAdConfiguration(context, parameters(native)),
            object : com.google.android.gms.ads.mediation.MediationAdLoadCallback<
                com.google.android.gms.ads.mediation.NativeAdMapper,
                com.google.android.gms.ads.mediation.MediationNativeAdCallback> {
                override fun onSuccess(mediationAd: com.google.android.gms.ads.mediation.NativeAdMapper):
                    com.google.android.gms.ads.mediation.MediationNativeAdCallback? { nativeResult.set(mediationAd); return null }
                override fun onFailure(adError: com.google.android.gms.ads.AdError) { nativeResult.set(adError) }
            }
        )
        waitFor { bannerResult.get() != null && nativeResult.get() != null }

        assertEquals(setOf("B:$banner", "N:$native"), ssp.loads.toSet())
        assertTrue(bannerResult.get() is com.google.android.gms.ads.AdError)
        assertTrue(nativeResult.get() is com.google.android.gms.ads.AdError)
    }

    @Test
    fun bannerViewLoadAsksItsSspAndReportsItsNoFill() {
        val ssp = RecordingSsp("37")
        ApiCache.sspMap["37"] = ssp
        val id = "/1/app/BAN_50_320_h"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.B(), id, "37")))
        val failed = AtomicBoolean(false)
        val view = tech.jalvalor.core_sdk.ads.CrackleAdView(context)
        view.setAdUnit(id)
        view.setAdSizes(AdSize.BANNER)
        view.setListener(object : tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener {
            override fun onAdLoaded(price: Double) {}
            override fun onAdFailedToLoad(error: AdsError) { failed.set(true) }
            override fun onAdClicked() {}
        })

        view.loadAd()
        waitFor { failed.get() }

        assertEquals(listOf("B:$id"), ssp.loads)
        assertTrue(failed.get())
    }

    @Test
    fun bannerRequestFinishesWhenTheBidsOwnSspIsFrequencyCapped() {
        // A bidding SSP is not part of the single-SSP waterfall, so the waterfall is empty.
        val bidder = RecordingSsp("38", bids = true)
        val capped = RecordingSsp("39")
        ApiCache.sspMap["38"] = bidder
        ApiCache.sspMap["39"] = capped
        val id = "/1/app/BAN_50_320_m"
        // "39" may load no ad for this unit (a cap of 0 loads), so only "38" is eligible.
        val info = unit(AdFormat2.B(), id).copy(dspList = listOf(MeasurementConfig(id = "38"), MeasurementConfig(id = "39", minWidth = 0)))
        ApiCache.config = RemoteConfig(b = listOf(info))
        // A live bid from "39".
        val bid = tech.jalvalor.core_sdk.core.AdMetadata(p = 1.0, e = System.currentTimeMillis() + 60_000, n = "39")
        val finished = AtomicBoolean(false)

        tech.jalvalor.core_sdk.ads.AdRequestLoader.selectAndLoadSsp(
            context, listOf(AdFormat2.B()), info, "req-m", null, 0.0, false, AtomicBoolean(false),
            {}, { finished.set(true) }, 0, 0, bid, false, tech.jalvalor.core_sdk.core.AdErrors.internalError, 0
        )
        waitFor { finished.get() }

        assertTrue(finished.get())
        assertTrue(bidder.loads.isEmpty() && capped.loads.isEmpty())
    }

    @Test
    fun bannerLoaderHandsItsCachedViewAndTellsItsListener() {
        val id = "/1/app/UNI_50_320_f"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.Unified(), id, "61")))
        SdkCore.cacheAd(context, "61", AdFormat2.Unified(), listOf(android.widget.FrameLayout(context)), 5, id, CrackleAd(2.0, 320, 50), "61-u")
        val loaded = AtomicBoolean(false)
        val view = java.util.concurrent.atomic.AtomicReference<tech.jalvalor.core_sdk.ads.CrackleAdView?>()
        val loader = tech.jalvalor.core_sdk.ads.CrackleAdLoader.Builder(context, id)
            .forNativeAd {}
            .forCrackleAdView({ view.set(it) }, AdSize.BANNER)
            .withCrackleListener(object : tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener {
                override fun onAdLoaded(price: Double) { loaded.set(true) }
                override fun onAdFailedToLoad(error: AdsError) {}
                override fun onAdClicked() {}
            })
            .build()

        loader.loadAd()
        waitFor { loaded.get() && view.get() != null }

        assertTrue(view.get() != null)
        assertTrue(loaded.get())
    }

    @Test
    fun bannerLoaderHandsACachedNativeAnswerToItsNativeCallback() {
        val id = "/1/app/UNI_50_320_g"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.Unified(), id, "62")))
        // Cached the way GoogleAdManagerSsp and GoogleMobileAdsSsp cache a native answer to a banner request.
        val cached = tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd(Any(), "62")
        SdkCore.cacheAd(context, "62", AdFormat2.Unified(), cached, 5, id, CrackleAd(2.0, 0, 0), "62-n")
        val native = java.util.concurrent.atomic.AtomicReference<Any?>()
        val loader = tech.jalvalor.core_sdk.ads.CrackleAdLoader.Builder(context, id)
            .forNativeAd { native.set(it) }
            .forCrackleAdView({}, AdSize.BANNER)
            .build()

        loader.loadAd()
        waitFor { native.get() != null }

        assertTrue(native.get() === cached)
    }

    @Test
    fun interstitialLoadReportsNoFillWhenEverySspFails() {
        val ssp = RecordingSsp("32")
        ApiCache.sspMap["32"] = ssp
        val id = "/1/app/INT_3_2_c"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.I, id, "32")))
        val listener = RecordingListener()
        val ad = tech.jalvalor.core_sdk.ads.CrackleInterstitialAd(context, id)
        ad.setListener(listener)

        ad.loadAd()
        waitFor { listener.loaded != null || listener.failed != null }

        assertEquals(listOf("I:$id"), ssp.loads)
        assertEquals(null, listener.loaded)
        assertTrue(listener.failed != null)
    }

    /** Runs the main looper's clock forward in steps until the condition holds. */
    private fun advanceUntil(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    @Test
    fun silentLastSspTimesOutAndTheInterstitialReportsNoFill() {
        val ssp = RecordingSsp("65", silent = true)
        ApiCache.sspMap["65"] = ssp
        val id = "/1/app/INT_6_5_t"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.I, id, "65").copy(sspTimeout = 300)))
        val listener = RecordingListener()
        val ad = tech.jalvalor.core_sdk.ads.CrackleInterstitialAd(context, id)
        ad.setListener(listener)

        ad.loadAd()
        advanceUntil { listener.failed != null }

        assertEquals(listOf("I:$id"), ssp.loads)
        assertTrue(listener.failed != null)
    }

    @Test
    fun silentLastSspTimesOutAndTheRewardedInterstitialReportsNoFill() {
        val ssp = RecordingSsp("66", silent = true)
        ApiCache.sspMap["66"] = ssp
        val id = "/1/app/RWI_6_6_t"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.RI, id, "66").copy(delay = 300)))
        val listener = RecordingListener()
        val ad = tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd(context, id)
        ad.setListener(listener)

        ad.loadAd()
        advanceUntil { listener.failed != null }

        assertEquals(listOf("RI:$id"), ssp.loads)
        assertTrue(listener.failed != null)
    }

    @Test
    fun bidAtTheFloorItWasGivenFailsFastWithNoFill() {
        val ssp = RecordingSsp("63")
        ApiCache.sspMap["63"] = ssp
        val id = "/1/app/UNI_50_320_k"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.Unified(), id, "63")))
        val failed = AtomicBoolean(false)
        val loader = tech.jalvalor.core_sdk.ads.CrackleAdLoader.Builder(context, id)
            .forNativeAd {}
            .forCrackleAdView({}, AdSize.BANNER)
            .withCrackleListener(object : tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener {
                override fun onAdLoaded(price: Double) {}
                override fun onAdFailedToLoad(error: AdsError) { failed.set(true) }
                override fun onAdClicked() {}
            })
            .build()
        // 2.0 + 0.01 - 0.01 is not 2.0 in doubles.
        loader.sfp(2.0)
        loader.sendBidPrice(2.0)

        loader.loadAd()
        waitFor { failed.get() }

        assertTrue(failed.get())
        assertTrue(ssp.loads.isEmpty())
    }

    @Test
    fun bidNoticesOfAnAdViewWithoutSizesDoNotThrow() {
        val view = tech.jalvalor.core_sdk.ads.CrackleAdView(context)
        view.sendWinNotice()
        view.sendLossNotice(1.0)
    }

    @Test
    fun theWaterfallAsksEachSspTheUnitListsAfterANoFillAndNoOther() {
        val first = RecordingSsp("41")
        val second = RecordingSsp("42")
        val unlisted = RecordingSsp("43")
        ApiCache.sspMap["41"] = first
        ApiCache.sspMap["42"] = second
        ApiCache.sspMap["43"] = unlisted
        val id = "/1/app/INT_4_1_d"

        loadAdForFormat(unit(AdFormat2.I, id, "41", "42"), context)
        waitFor { first.loads.isNotEmpty() && second.loads.isNotEmpty() }

        assertEquals(listOf("I:$id"), first.loads)
        assertEquals(listOf("I:$id"), second.loads)
        assertTrue(unlisted.loads.isEmpty())
    }

    @Test
    fun aClickOnAnInHouseAdCountsWhenTheConfigIsFresh() {
        ApiCache.fetchState = tech.jalvalor.core_sdk.core.FetchState(c = System.currentTimeMillis())

        tech.jalvalor.core_sdk.core.AdStatsRecorder.recordClick(context, "13", tech.jalvalor.core_sdk.core.BidInfo(a = "house-1"))

        val entry = tech.jalvalor.core_sdk.core.AdStatsRecorder.inHouseStats.items.find { it.key == "house-1" }
        assertEquals(1, entry?.clicks)
    }

    @Test
    fun theCacheKeepsAdsHighestEcpmFirstAndDropsExpiredOnes() {
        val id = "/1/app/INT_5_1_e"
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.I, id, "51")))
        listOf(1.0, 3.0, 2.0).forEach { price ->
            SdkCore.cacheAd(context, "51", AdFormat2.I, "ad", 5, id, CrackleAd(price, 0, 0), "51-$price")
        }
        SdkCore.cacheAd(context, "51", AdFormat2.I, "old", -1, id, CrackleAd(9.0, 0, 0), "51-old")
        SdkCore.cacheAd(context, "51", AdFormat2.I, "ad", 5, id, CrackleAd(0.5, 0, 0), "51-last")

        val prices = synchronized(ApiCache.cacheAd) {
            ApiCache.cacheAd.filter { it.adUnitId == id }.map { it.adUnit.eCpm }
        }
        assertEquals(listOf(3.0, 2.0, 1.0, 0.5), prices)
    }
}
