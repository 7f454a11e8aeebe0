// Stand-in for the Liftoff/Vungle Ads SDK (com.vungle:vungle-ads), which no registry here serves:
// only the members the s11 adapter calls. No ad is fetched: a load completes with an empty
// placeholder ad once VungleAds is initialized, and play() runs the display callbacks.
package com.vungle.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class VungleAds {
    companion object {
        private var initialized = false

        @JvmStatic
        fun init(context: Context, appId: String, callback: InitializationListener) {
            Handler(Looper.getMainLooper()).post {
                if (appId.isBlank()) {
                    callback.onError(VungleError(VungleError.INVALID_APP_ID, "App id is empty"))
                } else {
                    initialized = true
                    callback.onSuccess()
                }
            }
        }

        @JvmStatic
        fun isInitialized(): Boolean = initialized

        @JvmStatic
        fun getSdkVersion(): String = "7.4.0"
    }
}
