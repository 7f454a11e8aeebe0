/*
 * A function object that, when invoked, reports its stored SSP as started to
 * CrackleSdk.onSspInitialized.
 */
package tech.jalvalor.core_sdk

import android.content.Context

import tech.jalvalor.core_sdk.ssp.SSP

class SspInitCallback(
    private val context: Context,
    private val ssp: SSP
) : () -> Unit {
    override fun invoke() {
        CrackleSdk.onSspInitialized(context, ssp)
    }
}
