package tech.jalvalor.core_sdk.ssp

import android.content.Context
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore

/**
 * A loaded ad is cached with the core under this adapter's name (a timeout of zero or less
 * falls back to 230 minutes); onCached gets the price divided by 1000.
 */
fun SSP.cacheLoadedAd(
    context: Context,
    adFormat: AdFormat2,
    ad: Any,
    timeout: Int,
    adUnitId: String,
    price: Double,
    requestId: String,
    onCached: (Double) -> Unit
) {
    SdkCore.cacheAd(
        context.applicationContext,
        name,
        adFormat,
        ad,
        if (timeout <= 0) 230 else timeout,
        adUnitId,
        CrackleAd(price, 0, 0),
        requestId
    )
    onCached(price / 1000)
}
