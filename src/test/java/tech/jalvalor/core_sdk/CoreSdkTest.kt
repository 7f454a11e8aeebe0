package tech.jalvalor.core_sdk

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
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
class CoreSdkTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun unit(format: AdFormat2, id: String, vararg ssps: String) = AdUnitInfo(
        adType = format.label,
        localID = id,
        generatedID = id,
        dspList = ssps.map { MeasurementConfig(id = it) },
        sspTimeout = 0
    )

    private fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun startUpInitialisesEachRegisteredSspTheStoredConfigEnables() {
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
        waitFor { callbackRan.get() }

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
}
