/*
 * Rewarded cached ad for a zone that passes a fresh, default-built AdDisplay to its parent for
 * each instance.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay

internal class VerveZoneAd2(
    verveSDKAPIWrapper: VerveSdkApiWrapper,
    context: Context,
    zoneId: String,
    impressionId: String?
) : HyBidRewardedCachedAd(
    verveSDKAPIWrapper,
    context,
    zoneId,
    impressionId,
    AdDisplay.newBuilder().build()
)
