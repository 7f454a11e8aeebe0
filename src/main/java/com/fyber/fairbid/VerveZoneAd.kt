/*
 * Interstitial cached ad for a Verve zone, built wholly by HyBidInterstitialCachedAd.
 */
package com.fyber.fairbid

import android.content.Context

internal class VerveZoneAd(
    verveSDKAPIWrapper: VerveSdkApiWrapper,
    context: Context,
    zoneId: String,
    adm: String?
) : HyBidInterstitialCachedAd(verveSDKAPIWrapper, context, zoneId, adm)
