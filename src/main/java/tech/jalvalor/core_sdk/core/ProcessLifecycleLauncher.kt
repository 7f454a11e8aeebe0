/*
 * Launches ConfigFetchRetry(context, mode).run() on Dispatchers.IO in ProcessLifecycleOwner's
 * lifecycleScope. invoke returns at once, and the work is tied to the app process lifecycle rather
 * than to a screen.
 */
package tech.jalvalor.core_sdk.core

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class ProcessLifecycleLauncher(
    private val context: android.content.Context,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        androidx.lifecycle.ProcessLifecycleOwner.get().lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            tech.jalvalor.core_sdk.core.ConfigFetchRetry(
                context,
                mode
            ).run()
        }
    }
}
