package tech.jalvalor

import android.content.Context
import android.content.pm.PackageManager
import org.robolectric.shadows.ShadowLooper
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/** An ad listener that records the events it is handed, in order. */
internal class Recorder : CrackleAdListener {
    val events = mutableListOf<String>()
    override fun onAdLoaded(price: Double) { events += "loaded $price" }
    override fun onAdFailedToLoad(error: AdsError) { events += "failed ${error.code}" }
    override fun onAdDisplayed() { events += "displayed" }
    override fun onAdFailedToShow(error: AdsError) { events += "showFailed ${error.code}" }
    override fun onAdDismissed() { events += "dismissed" }
    override fun onAdClicked() { events += "clicked" }
}

/** Runs the main looper until the condition holds, at most timeoutMs. */
internal fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/**
 * Android creates the manifest's providers when the app process starts; Robolectric creates
 * them when first resolved, so each declared provider is resolved here as the start would.
 */
internal fun resolveProviders(context: Context) {
    val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS)
    info.providers.orEmpty().forEach { context.contentResolver.acquireContentProviderClient(it.authority)?.close() }
}
