/*
 * A Verve interstitial cached ad that reuses the HyBid implementation, passing null as its last
 * constructor argument.
 */
package com.fyber.fairbid

import android.content.Context

internal class VerveCachedInterstitialAd(
    verveSDKAPIWrapper: VerveSdkApiWrapper, context: Context, zoneId: String
) : HyBidInterstitialCachedAd(verveSDKAPIWrapper, context, zoneId, null)
