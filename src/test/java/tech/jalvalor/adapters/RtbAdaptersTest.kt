package tech.jalvalor.adapters

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.runBlocking
import one.cricket.stub.DataServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tech.jalvalor.Recorder
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.ApiCache
import tech.jalvalor.core_sdk.core.MeasurementConfig
import tech.jalvalor.core_sdk.core.AppDataRepository
import tech.jalvalor.core_sdk.core.RemoteConfig
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.core.SettingsSnapshot
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.network.ServerUrl
import tech.jalvalor.cracklertbsdk.R
import tech.jalvalor.cracklertbsdk.ShowFullScreenStatic
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.resolveProviders
import tech.jalvalor.stub.RtbServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import tech.jalvalor.waitFor

/**
 * The adapters over the in-tree RTB SDK (CrackleMarkupSsp's markup ads, CrackleRtbSsp's bids), registered by their
 * providers and driven through the SSP calls the core makes, with their servers on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RtbAdaptersTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var markupServer: DataServer
    private lateinit var bidServer: RtbServer
    private lateinit var bids: Path

    /** Each declared provider is created as the app's start would (not StartApplication: its start already starts the core). */
    @Before
    fun startProviders() = resolveProviders(context)

    @Before
    fun forgetEarlierAds() {
        // The core's cache lives in objects shared by every test of the class.
        synchronized(ApiCache.entries) { ApiCache.entries.clear() }
    }

    /** The stand-in for the markup URLs CrackleMarkupSsp is handed: one creative, served from a folder. */
    @Before
    fun startMarkupServer() {
        val data = folder.newFolder("markup")
        File(data, "creative-13").writeText(
            "<html><body><div id=\"ad\">" + "<p>Cricket gear sale, all bats half price.</p>".repeat(12) + "</div></body></html>"
        )
        markupServer = DataServer(0, data)
    }

    /** The RTB SDK's bid server stand-in, at the address the SDK's endpoints are read from. */
    @Before
    fun startBidServer() {
        bids = folder.newFolder("bids").toPath()
        // The key the RTB SDK encrypts its bid requests with.
        bidServer = RtbServer(bids, "REPLACE_WITH_KEY".toByteArray())
        System.setProperty(ServerUrl.PROPERTY, bidServer.url())
    }

    @After
    fun stopServers() {
        markupServer.stop()
        bidServer.stop()
        System.clearProperty(ServerUrl.PROPERTY)
    }

    /** CrackleRtbSsp once its init (with the settings' region) has completed. */
    private fun initializedCrackleRtbSsp(region: String = "") = SdkCore.sspMap.getValue("10").also { ssp ->
        var initialized = false
        ssp.init(context, "", "", SettingsSnapshot(consent = true, threshold = 1.0, limit = 0, region = region)) { initialized = true }
        waitFor { initialized }
    }

    /** The markup player the RTB SDK opened: its page reports itself rendered, then the close button is tapped. */
    private fun playAndClose(host: Activity, markup: String) {
        var started: Intent? = null
        waitFor { shadowOf(host).nextStartedActivity?.also { started = it } != null }
        assertEquals(ShowFullScreenStatic::class.java.name, started?.component?.className)
        assertEquals(markup, started?.getStringExtra("ad_markup"))
        val player = Robolectric.buildActivity(ShowFullScreenStatic::class.java, started).setup().get()
        shadowOf(player.webView).webViewClient.onPageFinished(player.webView, "file:///android_asset/")
        player.enableCloseActivity()
        player.findViewById<View>(R.id.a)!!.performClick()
    }

    @Test
    fun theCoresStartInitialisesTheRtbAdapters() {
        // A config an earlier run stored, enabling the RTB adapters.
        val config = RemoteConfig(ids = listOf("10", "13"), appKey = "s10=key-10~~~s13=key-13")
        runBlocking {
            with(AppDataRepository) {
                context.dataStoreDelegate.edit {
                    it[stringPreferencesKey("ad_units_info")] = AppDataRepository.json.encodeToString(RemoteConfig.serializer(), config)
                }
            }
        }
        CrackleSdk.initialize(context) {}
        waitFor { ApiCache.sspMap.keys.containsAll(listOf("10", "13")) }
        assertTrue(ApiCache.sspMap.keys.toString(), ApiCache.sspMap.keys.containsAll(listOf("10", "13")))
    }

    @Test
    fun markupInterstitialLoadsThroughCrackleMarkupSspIsCachedAndShowsInThePlayer() {
        val ssp = SdkCore.sspMap.getValue("13")
        val listener = Recorder()
        val prices = mutableListOf<Double>()
        val url = markupServer.url() + "creative-13"
        ssp.loadInterstitialAd(context, url, listener, {}, { prices += it }, 1500.0, listOf("", "", "", "2"), Bundle(), 30, "", "req-13")
        waitFor { listener.events.isNotEmpty() }
        assertEquals(listOf("loaded 1500.0"), listener.events)
        assertEquals(listOf(1.5), prices)

        val ad = synchronized(ApiCache.entries) { ApiCache.entries.last { it.name == "13" }.ad }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var impressions = 0
        ssp.showInterstitialAd(host, ad, listener, { impressions++ }, {}, 30)
        playAndClose(host, File(folder.root, "markup/creative-13").readText())
        waitFor { "dismissed" in listener.events }

        assertEquals(1, impressions)
        assertEquals(listOf("loaded 1500.0", "dismissed"), listener.events)
    }

    @Test
    fun markupUrlWithoutAnAdReachesTheListenerAsAFailedLoad() {
        val listener = Recorder()
        SdkCore.sspMap.getValue("13").loadRewardedAd(
            context, markupServer.url() + "no-such-creative", listener, {}, {}, 1500.0, listOf("", "", "", "2"), "", Bundle(), 30, "", "req-13r"
        )
        waitFor { listener.events.isNotEmpty() }
        assertEquals(listOf("failed -1"), listener.events)
    }

    @Test
    fun rtbInterstitialLoadsItsBidThroughCrackleRtbSspIsCachedAndShows() {
        val ssp = initializedCrackleRtbSsp("pub-10")
        Files.writeString(bids.resolve("int-10.json"), """{"price": 2.5, "adm": "<div>bats ${'$'}{AUCTION_PRICE}</div>"}""")

        val listener = Recorder()
        val prices = mutableListOf<Double>()
        ssp.loadInterstitialAd(context, "int-10", listener, {}, { prices += it }, 1.0, Any(), Bundle(), 30, "", "req-10")
        waitFor { listener.events.isNotEmpty() }
        assertEquals(listOf("loaded 2.5"), listener.events)
        assertEquals(listOf(0.0025), prices)
        assertEquals(1.0, bidServer.bidRequests().single().getJSONObject("imp").getDouble("bidFloor"), 0.0)

        val ad = synchronized(ApiCache.entries) { ApiCache.entries.single { it.name == "10" && it.ad is CrackleRtbInterstitialAd }.ad }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var impressions = 0
        ssp.showInterstitialAd(host, ad, listener, { impressions++ }, {}, 30)
        playAndClose(host, "<div>bats 2.5</div>")
        waitFor { "dismissed" in listener.events }

        assertEquals(1, impressions)
        assertEquals(listOf("loaded 2.5", "dismissed"), listener.events)
    }

    @Test
    fun rtbUnitWithoutABidReachesTheListenerAsNoFill() {
        val ssp = initializedCrackleRtbSsp()

        val listener = Recorder()
        ssp.loadInterstitialAd(context, "int-none", listener, {}, {}, 1.0, Any(), Bundle(), 30, "", "req-10n")
        waitFor { listener.events.isNotEmpty() }
        assertEquals(listOf("failed 3"), listener.events)
    }

    @Test
    fun rtbRewardedAdIsCachedUnderTheRewardedUnitNotTheRewardedInterstitialOne() {
        val ssp = initializedCrackleRtbSsp()
        fun unit(format: AdFormat2, id: String) =
            AdUnitInfo(adType = format.label, localID = id, generatedID = id, dspList = listOf(MeasurementConfig(id = "10")), sspTimeout = 0)
        ApiCache.config = RemoteConfig(b = listOf(unit(AdFormat2.RI, "rwi-10"), unit(AdFormat2.R, "rwd-10")))
        Files.writeString(bids.resolve("rwd-10.json"), """{"price": 4.0, "adm": "<div>rewarded</div>"}""")

        val listener = Recorder()
        ssp.loadRewardedAd(context, "rwd-10", listener, {}, {}, 1.0, Any(), "", Bundle(), 30, "", "rwd-10")
        waitFor { listener.events.isNotEmpty() }

        assertEquals(listOf("loaded 4.0"), listener.events)
        val cached = synchronized(ApiCache.entries) { ApiCache.entries.single { it.name == "10" && it.ad is CrackleRtbRewardedAd } }
        assertEquals(AdFormat2.R.label, cached.adUnitInfo.adType)
    }

    @Test
    fun rtbAppOpenAdLoadedWithoutATimeIsCachedForTheDefaultLifetime() {
        val ssp = initializedCrackleRtbSsp()
        Files.writeString(bids.resolve("ao-10.json"), """{"price": 2.0, "adm": "<div>app open</div>"}""")

        val listener = Recorder()
        val before = System.currentTimeMillis()
        ssp.loadAppOpenAd(context, "ao-10", listener, {}, {}, 1.0, Any(), Bundle(), 0, "ao-10")
        waitFor { listener.events.isNotEmpty() }

        assertEquals(listOf("loaded 2.0"), listener.events)
        val cached = synchronized(ApiCache.entries) { ApiCache.entries.single { it.name == "10" && it.ad is CrackleRtbInterstitialAd } }
        // No time given: the ad is kept 55 minutes, not dropped at once.
        assertTrue(cached.expiresAt >= before + 55 * 60_000)
    }

    @Test
    fun rtbBannerLoadsThroughCrackleRtbSspAsACachedView() {
        val ssp = initializedCrackleRtbSsp()
        Files.writeString(bids.resolve("ban-10.json"), """{"price": 1.2, "adm": "<div>banner</div>", "creativeWidth": 320, "creativeHeight": 50}""")

        val events = mutableListOf<String>()
        val listener = object : CrackleAdViewAdListener {
            override fun onAdLoaded(price: Double) { events += "loaded $price" }
            override fun onAdFailedToLoad(error: AdsError) { events += "failed ${error.code}" }
            override fun onAdClicked() { events += "clicked" }
        }
        ssp.loadUnifiedAd(context, "ban-10", listOf(AdFormat2.B()), listener, {}, {}, 1.0, Any(), Bundle(), 30, false, "", "", "ban-key")
        waitFor { events.isNotEmpty() }

        assertEquals(listOf("loaded 1.2"), events)
        val cached = synchronized(ApiCache.entries) { ApiCache.entries.single { it.name == "10" && it.ad is List<*> } }
        assertTrue((cached.ad as List<*>).single() is CrackleRtbBannerView)
        assertEquals(320 to 50, cached.adUnit.width to cached.adUnit.height)
    }
}
