package com.fyber.fairbid

import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.internal.SdkHolder
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class MediationFlagProperty(
    private val owner: PrivacyConfig
) : ObservableProperty<Boolean>(false) {
    /**
     * Every assignment reaches setMuted once the SDK is started or starting; before that the value
     * is only stored.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        // Only apply this value if the SDK has been started or is starting
        if (owner.state.isFairBidSdkStartedOrStarting()) {
            (SdkHolder.getMediationManager() as MediationManager).setMuted(newValue)
        }
    }
}
