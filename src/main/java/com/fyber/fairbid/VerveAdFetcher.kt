package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay

/**
 * An Ad Fetcher for HyBidRewardedCachedAd
 */
internal class VerveAdFetcher(
    verveSDKAPIWrapper: VerveSdkApiWrapper,
    context: Context,
    zoneId: String,
) : HyBidRewardedCachedAd(
    verveSDKAPIWrapper,
    context,
    zoneId,
    adDisplay = AdDisplay.newBuilder().build(),
    fetchFuture = null
)
