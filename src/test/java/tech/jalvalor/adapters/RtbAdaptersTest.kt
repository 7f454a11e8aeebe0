package tech.jalvalor.adapters

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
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
import org.robolectric.shadows.ShadowLooper
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.ApiCache
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ShowFullScreenStatic
import java.io.File

/**
 * The adapters over the in-tree RTB SDK (ZZS13's markup ads, ZZS10's bids), registered by their
 * providers and driven through the SSP calls the core makes, with their servers on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RtbAdaptersTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var markupServer: DataServer

    private class Recorder : CrackleAdListener {
        val events = mutableListOf<String>()
        override fun onAdLoaded(price: Double) { events += "loaded $price" }
        override fun onAdFailedToLoad(error: AdsError) { events += "failed ${error.code}" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdFailedToShow(error: AdsError) { events += "showFailed ${error.code}" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdClicked() { events += "clicked" }
    }

    private fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** As NetworkAdaptersTest: each declared provider is created as the app's start would. */
    @Before
    fun startProviders() {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS)
        info.providers.orEmpty().forEach { context.contentResolver.acquireContentProviderClient(it.authority)?.close() }
    }

    /** The stand-in for the markup URLs ZZS13 is handed: one creative, served from a folder. */
    @Before
    fun startMarkupServer() {
        val data = folder.newFolder("markup")
        File(data, "creative-13").writeText(
            "<html><body><div id=\"ad\">" + "<p>Cricket gear sale, all bats half price.</p>".repeat(12) + "</div></body></html>"
        )
        markupServer = DataServer(0, data)
    }

    @After
    fun stopMarkupServer() = markupServer.stop()

    @Test
    fun markupInterstitialLoadsThroughZzs13IsCachedAndShowsInThePlayer() {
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
        ssp.showInterstitialAd(host, ad, listener, {}, {}, 30)
        ShadowLooper.idleMainLooper()

        // The RTB SDK opens its markup player with the creative the stand-in served.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(ShowFullScreenStatic::class.java.name, started.component?.className)
        assertEquals(File(folder.root, "markup/creative-13").readText(), started.getStringExtra("ad_markup"))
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
}
