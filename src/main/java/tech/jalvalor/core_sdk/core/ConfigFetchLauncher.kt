/*
 * Launches a ServerConfigFetcher on the IO dispatcher in the process lifecycle scope, so invoke
 * returns at once and the fetch is not tied to any activity.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConfigFetchLauncher(
    private val context: Context,
    private val forceFetch: Boolean,
    private val cacheExpired: Boolean
) : () -> Unit {
    override fun invoke() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            ServerConfigFetcher(forceFetch, cacheExpired, context).fetch()
        }
    }
}
