package tech.jalvalor.adapters

import android.app.Activity
import android.os.Bundle
import com.mbridge.msdk.out.MBSplashHandler
import one.cricket.app.StartApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tech.jalvalor.Recorder
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.ApiCache
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.core.SettingsSnapshot
import tech.jalvalor.waitFor

/**
 * The network adapters as the program joins them: registered by their SdkInitialization providers
 * when the app starts, then driven through the SSP calls the core makes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class NetworkAdaptersTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private fun settings() = SettingsSnapshot(consent = true, threshold = 1.0, limit = 0, region = "")

    private fun cachedAd(name: String) = synchronized(ApiCache.entries) { ApiCache.entries.last { it.name == name }.ad }

    @Test
    fun startingTheAppRegistersEveryAdapterUnderItsName() {
        assertTrue(SdkCore.sspMap.keys.toString(),
            SdkCore.sspMap.keys.containsAll(listOf("2", "9", "3", "5", "12", "6", "11", "14", "10", "13")))
        SdkCore.sspMap.forEach { (key, ssp) -> assertEquals(key, ssp.name) }
    }

    @Test
    fun vungleInterstitialLoadsThroughTheAdapterIsCachedAndShows() {
        val ssp = SdkCore.sspMap.getValue("11")
        var initialized = false
        ssp.init(context, "vungle-app", "", settings()) { initialized = true }
        waitFor { initialized }
        assertTrue(initialized)

        val listener = Recorder()
        val cachedPrices = mutableListOf<Double>()
        ssp.loadInterstitialAd(context, "placement-1", listener, {}, { cachedPrices += it }, 2.5, Any(), Bundle(), 30, "", "req-1")
        waitFor { listener.events.isNotEmpty() }
        assertEquals(listOf("loaded 2.5"), listener.events)
        assertEquals(listOf(0.0025), cachedPrices)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ssp.showInterstitialAd(activity, cachedAd("11"), listener, {}, {}, 30)
        waitFor { "dismissed" in listener.events }
        assertEquals(listOf("loaded 2.5", "displayed", "dismissed"), listener.events)
    }

    @Test
    fun googleAppOpenLoadsThroughGoogleAdManagerSspIsCachedAndShows() {
        val ssp = SdkCore.sspMap.getValue("3")
        val listener = Recorder()
        val cachedPrices = mutableListOf<Double>()
        ssp.loadAppOpenAd(context, "/1234/app-open", listener, {}, { cachedPrices += it }, 1.5, Any(), Bundle(), 30, "")
        waitFor { listener.events.isNotEmpty() }
        assertEquals(listOf("loaded 1.5"), listener.events)
        assertEquals(listOf(0.0015), cachedPrices)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ssp.showAppOpenAd(activity, cachedAd("3"), listener, {}, {})
        waitFor { "dismissed" in listener.events }
        assertEquals(listOf("loaded 1.5", "displayed", "dismissed"), listener.events)
    }

    @Test
    fun googleRewardedAndInterstitialLoadThroughGoogleMobileAdsSspAndTheRewardPasses() {
        val ssp = SdkCore.sspMap.getValue("14")
        val listener = Recorder()
        ssp.loadRewardedAd(context, "/1234/rewarded", listener, {}, {}, 3.0, Any(), "", Bundle(), 30, "", "")
        waitFor { listener.events.isNotEmpty() }
        assertEquals(listOf("loaded 3.0"), listener.events)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rewards = mutableListOf<CrackleReward>()
        ssp.showRewardedAd(activity, cachedAd("14"), listener, { rewards += it }, {}, {}, 30)
        waitFor { "dismissed" in listener.events }
        assertEquals(listOf("loaded 3.0", "displayed", "dismissed"), listener.events)
        assertEquals(1, rewards.size)

        val interstitial = Recorder()
        ssp.loadInterstitialAd(context, "/1234/interstitial", interstitial, {}, {}, 2.0, Any(), Bundle(), 30, "", "")
        waitFor { interstitial.events.isNotEmpty() }
        assertEquals(listOf("loaded 2.0"), interstitial.events)
    }

    @Test
    fun googleLoadWithAnEmptyAdUnitReachesTheListenerAsInvalidRequest() {
        val listener = Recorder()
        SdkCore.sspMap.getValue("3").loadAppOpenAd(context, "", listener, {}, {}, 1.0, Any(), Bundle(), 30, "")
        waitFor { listener.events.isNotEmpty() }
        assertEquals(listOf("failed 1"), listener.events)
    }

    @Test
    fun googleNativeNoFillThroughGoogleMobileAdsSspReachesTheListener() {
        val failed = mutableListOf<Int>()
        SdkCore.sspMap.getValue("14").loadNativeAd(context, "/1234/native", object : tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener {
            override fun onAdLoaded(price: Double) {}
            override fun onAdFailedToLoad(error: tech.jalvalor.core_sdk.AdsError) { failed += error.code }
            override fun onAdClicked() {}
        }, {}, {}, 1.0, Any(), Bundle(), 30, "", "")
        waitFor { failed.isNotEmpty() }
        assertEquals(listOf(3), failed)
    }

    @Test
    fun mintegralInitThenInterstitialLoadIsCachedAndReported() {
        var initialized = false
        SdkCore.sspMap.getValue("5").init(context, "mb-app", "", settings()) { initialized = true }
        waitFor { initialized }
        assertTrue(initialized)

        val listener = Recorder()
        SdkCore.sspMap.getValue("12").loadInterstitialAd(context, "placement~unit", listener, {}, {}, 2.0, Any(), Bundle(), 0, "", "req-2")
        waitFor { listener.events.isNotEmpty() }
        assertEquals(listOf("loaded 2.0"), listener.events)
        assertTrue(synchronized(ApiCache.entries) { ApiCache.entries.any { it.name == "12" } })

        // the bidding adapter (MintegralBidSsp) of the same SDK loads through its bid handler
        val bidding = Recorder()
        SdkCore.sspMap.getValue("5").loadInterstitialAd(context, "placement~unit", bidding, {}, {}, 2.0, "bid-token", Bundle(), 0, "", "req-5")
        waitFor { bidding.events.isNotEmpty() }
        assertEquals(listOf("loaded 2.0"), bidding.events)

        // an app open ad holds the one app open slot; a splash the SDK has not readied fails to
        // show, which is reported as a show failure and frees the slot
        val ssp = SdkCore.sspMap.getValue("12")
        val appOpen = Recorder()
        ssp.loadAppOpenAd(context, "unit", appOpen, {}, {}, 1.0, arrayOf<Any>("", "placement"), Bundle(), 0, "req-ao")
        waitFor { appOpen.events.isNotEmpty() }
        assertEquals(listOf("loaded 1.0"), appOpen.events)
        assertFalse(ssp.isAppOpenSupported())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ssp.showAppOpenAd(activity, MBSplashHandler("placement", "unit"), appOpen, {}, {})
        waitFor { appOpen.events.size > 1 }
        assertEquals(listOf("loaded 1.0", "showFailed -1"), appOpen.events)
        assertTrue(ssp.isAppOpenSupported())
    }

    @Test
    fun servedSdksReportAFailedLoadToTheListener() {
        // LevelPlay and DT Exchange are the real SDKs: without their servers a load ends in a
        // failure that the adapters pass on.
        val levelPlay = Recorder()
        SdkCore.sspMap.getValue("2").loadAppOpenAd(context, "unit-2", levelPlay, {}, {}, 1.0, Any(), Bundle(), 30, "")
        val fyber = Recorder()
        SdkCore.sspMap.getValue("6").loadInterstitialAd(context, "spot-6", fyber, {}, {}, 1.0, Any(), Bundle(), 30, "", "req-6")
        waitFor { levelPlay.events.isNotEmpty() && fyber.events.isNotEmpty() }
        assertTrue(levelPlay.events.toString(), levelPlay.events.single().startsWith("failed"))
        assertTrue(fyber.events.toString(), fyber.events.single().startsWith("failed"))
    }
}
