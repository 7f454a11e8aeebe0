package tech.jalvalor.core_sdk

import android.app.Application
import android.content.Context
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tech.jalvalor.core_sdk.core.AdEntry
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnit
import tech.jalvalor.core_sdk.core.AdUnitSyncJob
import tech.jalvalor.core_sdk.core.AppDataRepository
import tech.jalvalor.core_sdk.core.BidCounts
import tech.jalvalor.core_sdk.core.RequestPayload
import tech.jalvalor.core_sdk.network.ServerUrl

/** The ad-unit statistics sync of start-up, against a stand-in of the SDK server on this machine. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdUnitSyncJobTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val bodies: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/user-module/v2/saveSDKAdUnitData") { exchange ->
            bodies.add(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val reply = "{}".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stopServer() {
        server.stop(0)
        System.clearProperty(ServerUrl.PROPERTY)
    }

    @Test
    fun earlierDaysStatisticsAreSentOnceAndMarkedSent() {
        val earlierDay = AdUnit(label = "01-01-2020")
        earlierDay.items.add(AdEntry(adUnitId = "/1/app/INT_6_1_f", counts = BidCounts(requests = 3, loaded = 2, impressions = 1)))
        val today = AdUnit(label = tech.jalvalor.core_sdk.core.ApiCache.getTodayDate())
        today.items.add(AdEntry(adUnitId = "/1/app/INT_6_1_g"))
        AdStatsRecorder.stats = RequestPayload(timestamp = 0L, items = mutableListOf(earlierDay, today))

        runBlocking { AdUnitSyncJob(context, AppDataRepository(context)).run() }

        assertEquals(1, bodies.size)
        assertTrue(bodies[0].contains("INT_6_1_f"))
        assertTrue(!bodies[0].contains("INT_6_1_g"))
        assertTrue(earlierDay.enabled)
        assertTrue(!today.enabled)
    }
}
