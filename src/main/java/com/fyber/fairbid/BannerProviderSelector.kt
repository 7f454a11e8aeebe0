/*
 * Routes each network's banners to one of two providers, each built lazily on first use and then
 * shared across all later calls.
 */
package com.fyber.fairbid

import android.os.Handler
import com.fyber.fairbid.mediation.Network

internal class BannerProviderSelector(private val handler: Handler) {

    private val defaultProvider = lazy {
        DefaultBannerProvider(handler)
    }
    private val specialProvider = lazy {
        SpecialNetworkBannerProvider(handler)
    }

    fun selectProvider(marketingName: String): DefaultBannerProvider {
        // Only these three marketing names get the special provider; any other name, including an
        // unknown one, falls back to the default provider.
        return when (marketingName) {
            Network.MINTEGRAL.marketingName,
            Network.APPLOVIN.marketingName,
            Network.PANGLE.marketingName -> specialProvider.value
            else -> defaultProvider.value
        }
    }
}
