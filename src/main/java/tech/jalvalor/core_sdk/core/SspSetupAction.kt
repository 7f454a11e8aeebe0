/*
 * Wraps a context and an SSP pair into a no-argument function that, when invoked, passes the
 * pair's second element to CrackleSdk.onSspInitialized.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.ssp.SSP

class SspSetupAction(
    private val context: Context,
    private val sspPair: Pair<String, SSP>
) : () -> Unit {
    override fun invoke() {
        CrackleSdk.onSspInitialized(
            context = context,
            ssp = sspPair.second
        )
    }
}
