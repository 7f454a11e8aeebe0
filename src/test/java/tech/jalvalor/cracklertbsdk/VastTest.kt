package tech.jalvalor.cracklertbsdk

import android.app.Application
import android.os.Parcel
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.jalvalor.cracklertbsdk.vast.TrackingUrls
import tech.jalvalor.cracklertbsdk.vast.VastAd
import tech.jalvalor.cracklertbsdk.vast.VastParser

/** VAST parsing (inline and wrapper), the parcel form the full-screen player receives, and tracker firing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VastTest {

    private lateinit var server: HttpServer
    private val hits = Collections.synchronizedList(mutableListOf<String>())
    private var hitLatch = CountDownLatch(0)
    private lateinit var base: String

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val path = ex.requestURI.toString()
            hits.add(path)
            val body = if (path.startsWith("/inline.xml")) INLINE.toByteArray() else ByteArray(0)
            ex.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
            ex.close()
            hitLatch.countDown()
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun inlineVastIsParsedWithMediaFilesSkipOffsetAndTrackers() {
        val ad = runBlocking { VastParser(INLINE, 5).fetchWithTimeout() }!!

        assertEquals("ad-1", ad.id)
        assertEquals(listOf("http://t/imp", "http://t/imp-attr"), ad.impressions.map { it.url })
        assertEquals(listOf("http://t/err?c=[ERRORCODE]"), ad.errorUrl)
        val linear = ad.linear!!
        // skipoffset 25% of 00:00:20
        assertEquals(5, linear.skipOffset)
        assertEquals(listOf("image/jpeg", "video/mp4"), linear.mediaFiles.map { it.type })
        // min/max bitrate are averaged; a plain bitrate is taken as is
        assertEquals(listOf(300, 800), linear.mediaFiles.map { it.bitrate })
        assertEquals(listOf("http://t/start"), linear.trackingEvents["start"])
        assertEquals("http://click", ad.clickThroughUrl)
        assertEquals(listOf("http://t/click"), ad.clickTrackingUrls)
        assertEquals("image/png", ad.companionAds.single().mimeType)
        assertEquals("omid", ad.adVerificationUrls!!.single().vendor)
    }

    @Test
    fun aDurationWithMillisecondsAndEveryVerificationAreKept() {
        val xml = INLINE.replace("00:00:20", "00:00:20.000").replace("</Verification>", """</Verification>
            <Verification vendor="second"><JavaScriptResource><![CDATA[http://t/v2.js]]></JavaScriptResource></Verification>""")
        val ad = runBlocking { VastParser(xml, 5).fetchWithTimeout() }!!

        // skipoffset 25% of 00:00:20.000
        assertEquals(5, ad.linear!!.skipOffset)
        assertEquals(listOf("omid", "second"), ad.adVerificationUrls!!.map { it.vendor })
    }

    @Test
    fun wrapperIsFollowedAndItsTrackersMergedIntoTheInlineAd() {
        val wrapper = """
            <VAST version="4.0"><Ad id="w-1"><Wrapper><AdSystem>w</AdSystem>
              <VASTAdTagURI><![CDATA[$base/inline.xml]]></VASTAdTagURI>
              <Impression><![CDATA[http://t/wrapper-imp]]></Impression>
              <Creatives><Creative><Linear><TrackingEvents>
                <Tracking event="start"><![CDATA[http://t/wrapper-start]]></Tracking>
              </TrackingEvents></Linear></Creative></Creatives>
            </Wrapper></Ad></VAST>""".trimIndent()

        val ad = runBlocking { VastParser(wrapper, 5).fetchWithTimeout() }!!

        assertTrue(hits.any { it.startsWith("/inline.xml") })
        assertEquals("w-1", ad.id)
        assertEquals(listOf("http://t/wrapper-imp", "http://t/imp", "http://t/imp-attr"), ad.impressions.map { it.url })
        assertEquals(listOf("http://t/wrapper-start", "http://t/start"), ad.linear!!.trackingEvents["start"])
        assertEquals(2, ad.linear!!.mediaFiles.size)
    }

    @Test
    fun brokenVastGivesNoAd() {
        assertNull(runBlocking { VastParser("<VAST><Ad id=\"x\"><InLine></Ad></VAST>", 5).fetchWithTimeout() })
    }

    @Test
    fun vastAdSurvivesTheParcelInFieldOrder() {
        val ad = runBlocking { VastParser(INLINE, 5).fetchWithTimeout() }!!
        val parcel = Parcel.obtain()
        ad.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = VastAd.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals(ad.id, copy.id)
        assertEquals(ad.vastURL, copy.vastURL)
        assertEquals(ad.adTitle, copy.adTitle)
        assertEquals(ad.impressions, copy.impressions)
        assertEquals(ad.linear!!.mediaFiles, copy.linear!!.mediaFiles)
        assertEquals(ad.clickThroughUrl, copy.clickThroughUrl)
        assertEquals(ad.adVerificationUrls, copy.adVerificationUrls)
        assertEquals(ad.companionAds.single().staticResourceUrl, copy.companionAds.single().staticResourceUrl)
    }

    @Test
    fun errorTrackersGetTheCodeAndTimestampAndReachTheServer() {
        hitLatch = CountDownLatch(2)
        TrackingUrls.fireErrorUrls(listOf("$base/err?c=[ERRORCODE]&t=\$TS", "$base/err2?c=[ERRORCODE]"), 405)

        assertTrue(hitLatch.await(10, TimeUnit.SECONDS))
        assertTrue(hits.any { it.matches(Regex("/err\\?c=405&t=\\d+")) })
        assertTrue(hits.contains("/err2?c=405"))
    }

    companion object {
        val INLINE = """
            <VAST version="4.0"><Ad id="ad-1"><InLine>
              <AdSystem>stand-in</AdSystem><AdTitle>t</AdTitle>
              <Impression id="i1" attributionsrc="http://t/imp-attr"><![CDATA[http://t/imp]]></Impression>
              <Error><![CDATA[http://t/err?c=[ERRORCODE]]]></Error>
              <AdVerifications><Verification vendor="omid">
                <JavaScriptResource><![CDATA[http://t/omid.js]]></JavaScriptResource>
                <VerificationParameters><![CDATA[p=1]]></VerificationParameters>
              </Verification></AdVerifications>
              <Creatives>
                <Creative><Linear skipoffset="25%">
                  <Duration>00:00:20</Duration>
                  <TrackingEvents><Tracking event="start"><![CDATA[http://t/start]]></Tracking></TrackingEvents>
                  <VideoClicks>
                    <ClickThrough><![CDATA[http://click]]></ClickThrough>
                    <ClickTracking><![CDATA[http://t/click]]></ClickTracking>
                  </VideoClicks>
                  <MediaFiles>
                    <MediaFile id="m1" type="image/jpeg" width="320" height="480" minBitrate="200" maxBitrate="400"><![CDATA[http://m/a.jpg]]></MediaFile>
                    <MediaFile id="m2" type="video/mp4" width="320" height="480" bitrate="800"><![CDATA[http://m/a.mp4]]></MediaFile>
                  </MediaFiles>
                </Linear></Creative>
                <Creative><CompanionAds><Companion id="c1" width="300" height="250">
                  <StaticResource creativeType="image/png"><![CDATA[http://m/c.png]]></StaticResource>
                  <CompanionClickThrough><![CDATA[http://click/c]]></CompanionClickThrough>
                </Companion></CompanionAds></Creative>
              </Creatives>
            </InLine></Ad></VAST>""".trimIndent()
    }

}
