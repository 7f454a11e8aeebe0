/*
 * Exposes DtidProviderApi as a single object whose calls all forward to one delegate, chosen once
 * by the useDtid feature flag when the object is initialized.
 */
package com.fyber.fairbid

import android.content.Context

internal object SdkFacade : DtidProviderApi {

    private val delegate =
        when {
            FeatureFlags.useDtid -> DtidProvider()
            else -> RealOdtRetriever()
        }

    override fun getVersion(): String {
        return delegate.getVersion()
    }

    override fun addListener(listener: OdtIdListener) {
        delegate.addListener(listener)
    }

    override fun removeListener(listener: OdtIdListener) {
        delegate.removeListener(listener)
    }

    override fun init(context: Context) {
        delegate.init(context)
    }
}
