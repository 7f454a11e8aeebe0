/*
 * Maps Unity Ads initialization results onto the adapter's adapterStarted flag, the only adapter
 * state it touches. A failure is also logged at debug level with the error name and message.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.mediation.adapter.unityads.UnityAdsAdapter
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds

/**
 * Implementation of an IUnityAdsInitializationListener which sets [UnityAdsAdapter#adapterStarted] to true or false accordingly
 */
internal class UnityAdsInitListener(private val adapter: UnityAdsAdapter) : IUnityAdsInitializationListener {

    override fun onInitializationComplete() {
        adapter.adapterStarted.set(true)
    }

    override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String) {
        Logger.debug("UnityAdsAdapter - Network initialization failed - [${error.name}] \"${message}\"")
        // Setting false explicitly means a failure after an earlier completion clears the flag.
        adapter.adapterStarted.set(false)
    }
}
