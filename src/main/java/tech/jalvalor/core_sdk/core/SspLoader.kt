/*
 * Starts a load for the named SSP into this view group. It launches AdAttributionLambda as a
 * coroutine on the main dispatcher in the process lifecycle scope.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun ViewGroup.launchSspLoad(
    context: Context,
    sspName: String,
) {
    // The call returns at once, and the load runs asynchronously after it.
    @Suppress("UNCHECKED_CAST")
    ProcessLifecycleOwner.get().lifecycleScope.launch(
        Dispatchers.Main,
        block = AdAttributionLambda(
            context,
            this@launchSspLoad,
            sspName,
            null
        ) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit
    )
}
