package tech.jalvalor.cracklertbsdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import tech.jalvalor.core_sdk.network.ServerUrl
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbNative
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.AdDataNative
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbNativeListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo
import tech.jalvalor.cracklertbsdk.viewability.ViewabilityListener
import tech.jalvalor.cracklertbsdk.viewability.WebViewViewabilityMonitor
import tech.jalvalor.stub.RtbServer
import tech.jalvalor.waitFor

/** The RTB ad formats against the stand-in bid server: loads, no-fill and bad replies, and a full-screen show. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RtbFormatsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var folder: Path
    private lateinit var server: RtbServer

    @Before
    fun startServerAndSdk() {
        // The device is online: the video players check the network state before streaming.
        shadowOf(context as Application).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE)
        folder = Files.createTempDirectory("rtb")
        // The key the SDK's RtbApiService encrypts with.
        server = RtbServer(folder, "REPLACE_WITH_KEY".toByteArray())
        System.setProperty(ServerUrl.PROPERTY, server.url())
        val ready = AtomicBoolean(false)
        CrackleRtbSdk.init(context) { ready.set(true) }
        waitFor { ready.get() }
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty(ServerUrl.PROPERTY)
    }

    private fun bid(tagId: String, json: String) = Files.writeString(folder.resolve("$tagId.json"), json)

    /** An inline VAST ad of one mp4 file served by the stand-in, with its impression and quartile trackers. */
    private fun vast() = """<VAST version="4.0"><Ad id="v-1"><InLine><AdSystem>s</AdSystem><AdTitle>t</AdTitle>
        <Impression><![CDATA[${server.url()}/imp]]></Impression>
        <Creatives><Creative><Linear><Duration>00:00:10</Duration>
          <TrackingEvents><Tracking event="complete"><![CDATA[${server.url()}/complete]]></Tracking></TrackingEvents>
          <MediaFiles><MediaFile delivery="progressive" type="video/mp4" width="300" height="250" bitrate="500">
            <![CDATA[${server.url()}/clip.mp4]]></MediaFile></MediaFiles>
        </Linear></Creative></Creatives></InLine></Ad></VAST>"""

    /** A bid document whose markup is the given text (escaped into its JSON). */
    private fun bidWithMarkup(tagId: String, price: Double, markup: String) =
        bid(tagId, org.json.JSONObject().put("price", price).put("adm", markup).toString())

    /** Records what a full-screen ad reports. */
    private class Events : CrackleRtbRewardedAdListener {
        val seen = java.util.Collections.synchronizedList(mutableListOf<String>())
        @Volatile var loaded: AdDataFullScreen? = null
        @Volatile var failed: AdError? = null
        override fun onAdLoadSucceeded(adData: AdDataFullScreen) { loaded = adData }
        override fun onAdLoadFailed(error: AdError) { failed = error }
        override fun onAdFailedToDisplay(errMsg: String) { seen.add("failedToDisplay:$errMsg") }
        override fun onAdImpression() { seen.add("impression") }
        override fun onAdDisplayed() { seen.add("displayed") }
        override fun onAdClicked() { seen.add("clicked") }
        override fun onAdDismissed() { seen.add("dismissed") }
        override fun onUserRewarded(reward: CrackleReward) { seen.add("reward:${reward.amount}") }
    }

    private class BannerEvents : CrackleRtbBannerViewListener {
        @Volatile var loaded: AdData? = null
        @Volatile var failed: AdError? = null
        override fun onAdLoadSucceeded(adData: AdData, ad: String) { loaded = adData }
        override fun onAdLoadFailed(error: AdError) { failed = error }
        override fun onAdFailedToDisplay() {}
        override fun onAdClicked() {}
        override fun onAdDisplayed() {}
        override fun onAdImpression() {}
    }

    private class NativeEvents : CrackleRtbNativeListener {
        @Volatile var loaded: AdDataNative? = null
        @Volatile var failed: AdError? = null
        override fun onAdLoadSucceeded(adData: AdDataNative) { loaded = adData }
        override fun onAdLoadFailed(error: AdError) { failed = error }
        override fun onAdFailedToDisplay() {}
        override fun onAdDisplayed() {}
        override fun onAdImpression() {}
        override fun onAdClicked() {}
    }

    /** Loads the rewarded ad from the stand-in and shows it: the player screen it starts. */
    private fun loadAndShow(rewarded: CrackleRtbRewardedAd, events: Events): Intent {
        rewarded.load(context, 1.0)
        waitFor { events.loaded != null }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        rewarded.show(host)
        ShadowLooper.idleMainLooper()
        return shadowOf(host).nextStartedActivity
    }

    private fun banner(unit: String, events: BannerEvents) = CrackleRtbBannerView(context).apply {
        setAdUnit(unit)
        setAdSizes(listOf(AdSize.BANNER, AdSize.CUSTOM(300, 50)))
        setFloorPrice(0.5)
        setListener(events)
        loadAndShowAd()
    }

    @Test
    fun eachFormatLoadsItsBidFromTheServer() {
        bid("int-1", """{"price": 2.5, "adm": "<div>interstitial ${'$'}{AUCTION_PRICE}</div>"}""")
        bid("rwd-1", """{"price": 4.0, "adm": "<div>rewarded</div>", "expiryTime": 600}""")
        bid("ban-1", """{"price": 1.2, "adm": "<div>banner</div>", "creativeWidth": 320, "creativeHeight": 50}""")
        val interstitialEvents = Events()
        val interstitial = CrackleRtbInterstitialAd("int-1").apply { setListener(interstitialEvents) }
        val rewardedEvents = Events()
        val rewarded = CrackleRtbRewardedAd("rwd-1").apply { setListener(rewardedEvents) }
        val bannerEvents = BannerEvents()
        bidWithMarkup("int-vast", 1.5, vast())
        val vastEvents = Events()
        val vastInterstitial = CrackleRtbInterstitialAd("int-vast").apply { setListener(vastEvents) }
        bidWithMarkup("ban-vast", 2.0, vast())
        val videoBannerEvents = BannerEvents()
        bidWithMarkup("nat-1", 0.9, """{"assets": [{"id": 1, "title": {"text": "Install"}},
            {"id": 2, "data": {"type": 2, "value": "Headline"}}, {"id": 3, "data": {"type": 12, "value": "Body"}}],
            "link": {"url": "http://127.0.0.1/store"}, "clicktrackers": [{"link": "http://127.0.0.1/click"}]}""")
        val nativeEvents = NativeEvents()
        val native = CrackleRtbNative(context).apply { setAdUnit("nat-1"); setListener(nativeEvents) }

        interstitial.load(context, 1.0)
        rewarded.load(context, 3.0)
        banner("ban-1", bannerEvents)
        vastInterstitial.load(context, 1.0)
        banner("ban-vast", videoBannerEvents)
        native.loadAd()
        waitFor {
            listOf(interstitialEvents.loaded, rewardedEvents.loaded, bannerEvents.loaded, vastEvents.loaded,
                videoBannerEvents.loaded, nativeEvents.loaded).all { it != null }
        }

        assertEquals(AdDataFullScreen(2.5, "USD"), interstitialEvents.loaded)
        assertTrue(interstitial.isReady())
        assertEquals("<div>interstitial 2.5</div>", interstitial.adMarkup)
        assertEquals(AdDataFullScreen(4.0, "USD"), rewardedEvents.loaded)
        assertTrue(rewarded.isReady())
        assertEquals(AdData(1.2, 320, 50, null), bannerEvents.loaded)
        // VAST markup is parsed before the load is reported: as a full-screen video, as a video banner.
        assertEquals(AdDataFullScreen(1.5, "USD"), vastEvents.loaded)
        assertTrue(vastInterstitial.isReady())
        assertEquals(2.0, videoBannerEvents.loaded?.cpm)
        assertEquals(0.9, nativeEvents.loaded?.price)
        val nativeAd = native.getNativeAd()
        assertEquals(listOf("Install", "Headline", "Body"), listOf(nativeAd.callToAction, nativeAd.headline, nativeAd.body))
        assertEquals(listOf("http://127.0.0.1/click"), nativeAd.clickTrackers)
        // Each request named its unit, floor and format; the banner's carries its sizes.
        val requests = server.bidRequests().associateBy { it.getJSONObject("imp").getString("tagId") }
        assertEquals(3.0, requests.getValue("rwd-1").getJSONObject("imp").getDouble("bidFloor"), 0.0)
        val bannerImp = requests.getValue("ban-1").getJSONObject("imp")
        assertEquals(listOf(320 to 50, 300 to 50), (0 until 2).map {
            bannerImp.getJSONObject("banner").getJSONArray("format").getJSONObject(it).let { f -> f.getInt("width") to f.getInt("height") }
        })
    }

    @Test
    fun noBidABidUnderTheFloorAndABadReplyReachTheFailureCallbacks() {
        bid("int-cheap", """{"price": 0.2, "adm": "<div>cheap</div>"}""")
        Files.writeString(folder.resolve("rwd-bad.raw"), "not the protocol's encoding")
        val noBid = Events()
        val notLoaded = CrackleRtbInterstitialAd("int-none").apply { setListener(noBid) }
        notLoaded.load(context, 1.0)
        val underFloor = Events()
        CrackleRtbInterstitialAd("int-cheap").apply { setListener(underFloor) }.load(context, 1.0)
        val badReply = Events()
        CrackleRtbRewardedAd("rwd-bad").apply { setListener(badReply) }.load(context, 1.0)
        val noBanner = BannerEvents()
        banner("ban-none", noBanner)
        waitFor { listOf(noBid.failed, underFloor.failed, badReply.failed, noBanner.failed).all { it != null } }

        assertEquals(3, noBid.failed?.code)
        assertEquals(3, underFloor.failed?.code)
        assertEquals(5, badReply.failed?.code)
        assertEquals(3, noBanner.failed?.code)
        assertEquals(null, noBid.loaded)
        // An ad that did not load does not show.
        notLoaded.show(Robolectric.buildActivity(Activity::class.java).setup().get())
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("failedToDisplay:Ad Expired Error"), noBid.seen.toList())
    }

    @Test
    fun oneNativeImpressionPingsItsTrackerOnce() {
        bid("nat-imp", org.json.JSONObject().put("price", 0.9).put("impressionTracker", "${server.url()}/nat-imp")
            .put("adm", """{"assets": [{"id": 1, "title": {"text": "Install"}}]}""").toString())
        val events = NativeEvents()
        val native = CrackleRtbNative(context).apply { setAdUnit("nat-imp"); setListener(events) }
        native.loadAd()
        waitFor { events.loaded != null }

        // What the native ad's web view reports once its page is shown.
        tech.jalvalor.cracklertbsdk.ads.NativeAdListenerAdapter(native).onAdImpression()
        waitFor { "/nat-imp" in server.pings() }
        waitFor(500) { server.pings().count { it == "/nat-imp" } > 1 }

        assertEquals(listOf("/nat-imp"), server.pings().filter { it == "/nat-imp" })
    }

    @Test
    fun aRewardedMarkupAdShowsAndRewardsOnClose() {
        bid("rwd-show", """{"price": 3.0, "adm": "<div>rewarded</div>"}""")
        val events = Events()
        val rewarded = CrackleRtbRewardedAd("rwd-show").apply { setListener(events) }
        val intent = loadAndShow(rewarded, events)
        assertEquals(ShowFullScreenStatic::class.java.name, intent.component?.className)
        assertEquals("<div>rewarded</div>", intent.getStringExtra("ad_markup"))
        val player = Robolectric.buildActivity(ShowFullScreenStatic::class.java, intent).setup().get()
        // The page finished loading, then its countdown let the close button show.
        shadowOf(player.webView).webViewClient.onPageFinished(player.webView, "file:///android_asset/")
        player.enableCloseActivity()
        player.findViewById<ImageView>(R.id.a)!!.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("impression", "reward:1", "dismissed"), events.seen.toList())
        assertTrue(player.isFinishing)
        assertTrue(!rewarded.isReady())
        // Loaded again, now with a VAST bid, the same ad plays in the video player.
        bidWithMarkup("rwd-show", 3.0, vast())
        events.loaded = null
        assertEquals(ShowFullScreenVideo::class.java.name, loadAndShow(rewarded, events).component?.className)
    }

    @Test
    fun aShownInterstitialIsSpentAndItsNextVastLoadPlaysAsVideo() {
        bid("int-show", """{"price": 2.0, "adm": "<div>interstitial</div>"}""")
        val events = Events()
        val interstitial = CrackleRtbInterstitialAd("int-show").apply { setListener(events) }
        interstitial.load(context, 1.0)
        waitFor { events.loaded != null }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        interstitial.show(host)
        ShadowLooper.idleMainLooper()
        val player = Robolectric.buildActivity(ShowFullScreenStatic::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(player.webView).webViewClient.onPageFinished(player.webView, "file:///android_asset/")
        player.enableCloseActivity()
        player.findViewById<ImageView>(R.id.a)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(!interstitial.isReady())

        // VAST markup that opens with an XML declaration, as most do.
        events.loaded = null
        interstitial.load(context, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + vast())
        waitFor { events.loaded != null }
        interstitial.show(host)
        ShadowLooper.idleMainLooper()
        assertEquals(ShowFullScreenVideo::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }

    @Test
    fun aNativeAdWithBrokenMarkupReportsItsFailure() {
        bidWithMarkup("nat-bad", 0.9, "{\"assets\": [")
        val events = NativeEvents()
        CrackleRtbNative(context).apply { setAdUnit("nat-bad"); setListener(events) }.loadAd()
        waitFor { events.failed != null }
        assertEquals(-1, events.failed?.code)
    }

    @Test
    fun aNativeVideoWhoseTagCannotBeFetchedReportsItsFailure() {
        // The video asset's tag is relative, so its markup cannot be fetched.
        bidWithMarkup("nat-video", 0.9, """{"assets": [{"id": 4, "video": {"vasttag": "/vast.xml"}}]}""")
        val events = NativeEvents()
        CrackleRtbNative(context).apply { setAdUnit("nat-video"); setListener(events) }.loadAd()
        waitFor { events.failed != null }
        assertEquals(5, events.failed?.code)
    }

    @Test
    fun aRewardedVideoPlaysRewardsOnCompletionAndCloses() {
        bidWithMarkup("rwd-video", 3.0, vast())
        val events = Events()
        val rewarded = CrackleRtbRewardedAd("rwd-video").apply { setListener(events) }
        val intent = loadAndShow(rewarded, events)
        assertEquals(ShowFullScreenVideo::class.java.name, intent.component?.className)
        val player = Robolectric.buildActivity(ShowFullScreenVideo::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        // What the player page reports as the video plays to its end, then the skip (close) button.
        shadowOf(player.webView).webViewClient.onPageFinished(player.webView, "file:///android_asset/")
        player.trackImpression()
        player.trackStart(10.0)
        player.trackCompleteVideo()
        player.handleClickSkip()
        ShadowLooper.idleMainLooper()
        waitFor { server.pings().containsAll(listOf("/imp", "/complete")) }

        assertEquals(listOf("impression", "displayed", "reward:1", "dismissed"), events.seen.toList())
        assertTrue(player.isFinishing)
        assertTrue(server.pings().containsAll(listOf("/imp", "/complete")))
    }

    @Test
    fun aVideoWithACompanionShowsItsEndCardAtItsEnd() {
        bidWithMarkup("rwd-ec", 3.0, vast().replace("</Creative></Creatives>", """</Creative><Creative><CompanionAds>
            <Companion width="300" height="250"><HTMLResource><![CDATA[<p>end card</p>]]></HTMLResource>
              <TrackingEvents><Tracking event="creativeView"><![CDATA[${server.url()}/ec-view]]></Tracking></TrackingEvents>
            </Companion></CompanionAds></Creative></Creatives>"""))
        val events = Events()
        val rewarded = CrackleRtbRewardedAd("rwd-ec").apply { setListener(events) }
        val player = Robolectric.buildActivity(ShowFullScreenVideo::class.java, loadAndShow(rewarded, events)).setup().get()
        ShadowLooper.idleMainLooper()
        val web = shadowOf(player.webView)
        web.webViewClient.onPageFinished(player.webView, "file:///android_asset/")
        player.trackStart(10.0)
        player.trackCompleteVideo()
        player.handleClickSkip()
        ShadowLooper.idleMainLooper()

        // The end card page, filled with the companion, replaces the player page; once loaded, its trackers fire.
        val page = web.lastLoadDataWithBaseURL.data
        assertTrue(page, page.contains("<p>end card</p>") && page.contains("android.handleClickEndCard()"))
        web.webViewClient.onPageFinished(player.webView, "file:///android_asset/")
        waitFor { server.pings().contains("/ec-view") }
        assertTrue(server.pings().contains("/ec-view"))
        assertTrue(!player.isFinishing)
    }

    @Test
    fun aViewabilityMonitorPollsOnlyWhileItsViewIsOnTheWindow() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(host)
        val monitor = WebViewViewabilityMonitor(webView, ViewabilityListener {}, 1000L)
        // Started before its view is shown: nothing stays queued while the view is off the window.
        monitor.start()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertFalse(monitor.handler!!.hasCallbacks(monitor.checkTask))
        // Shown: polling starts again.
        host.setContentView(webView)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertTrue(monitor.handler!!.hasCallbacks(monitor.checkTask))
        // Removed before it became viewable: polling stops, and the main looper holds neither the
        // monitor nor its view.
        (webView.parent as ViewGroup).removeView(webView)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertFalse(monitor.handler!!.hasCallbacks(monitor.checkTask))
    }
}
