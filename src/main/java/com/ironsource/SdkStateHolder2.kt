/*
 * Keeps the latest SdkConfig and an initialized flag. instanceConfig and demandConfig wrap the
 * current config in a new object on each read and return null until setSdkConfig is called.
 */
package com.ironsource

class SdkStateHolder2 : SdkStateHolder, SdkStateHolder.SdkConfigListener {

    private var sdkConfig: SdkConfig? = null

    private var initialized = false

    override val instanceConfig: InstanceConfig?
        get() = sdkConfig?.let { InstanceConfig(it) }

    override val demandConfig: DemandConfig?
        get() = sdkConfig?.let { DemandConfig(it) }

    override val isInitialized: Boolean
        get() = initialized

    override fun markInitialized() {
        // Nothing in this class sets the flag back to false.
        initialized = true
    }

    override fun setSdkConfig(sdkConfig: SdkConfig) {
        this.sdkConfig = sdkConfig
    }
}
