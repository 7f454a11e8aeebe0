/*
 * Switches the myTarget SDK's debug mode and test device list together, rebuilding the SDK config
 * from the current one and installing it at the end.
 */
package com.fyber.fairbid

import com.my.target.common.MyTargetConfig
import com.my.target.common.MyTargetManager

internal object MyTargetTestConfig {
    fun applyTestMode(debugMode: Boolean, testDevices: LinkedHashSet<String>) {
        var config = MyTargetManager.getSdkConfig()
        val configBuilder = MyTargetConfig.Builder().from(config)
        if (debugMode) {
            MyTargetManager.setDebugMode(true)
            config =
                configBuilder.withTestDevices(*testDevices.toTypedArray()).build()
        } else {
            MyTargetManager.setDebugMode(false)
            // With debug off, the test device list is replaced by an empty one.
            config =
                configBuilder.withTestDevices().build()
        }

        MyTargetManager.setSdkConfig(config)
    }
}
