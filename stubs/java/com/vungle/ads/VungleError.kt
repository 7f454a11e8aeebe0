// Stand-in for the Liftoff/Vungle Ads SDK (com.vungle:vungle-ads), which no registry here serves:
// only the members the s11 adapter calls. No ad is fetched: a load completes with an empty
// placeholder ad once VungleAds is initialized, and play() runs the display callbacks.
package com.vungle.ads

open class VungleError(val code: Int, val errorMessage: String) : Exception(errorMessage) {
    companion object {
        const val INVALID_APP_ID = 2
        const val SDK_NOT_INITIALIZED = 6
        const val INVALID_PLACEMENT_ID = 201
        const val AD_NOT_LOADED = 210
    }
}
