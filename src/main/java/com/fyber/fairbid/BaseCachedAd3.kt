/*
 * A base for cached ads that settles the display's close and reward listeners when the ad closes.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.mediation.abstr.CachedAd

abstract class BaseCachedAd3(
    private val adUnitId: String,
    private val context: Context,
    private val adDisplay: AdDisplay,
    private val rewardable: Boolean
) : CachedAd {
    fun close() {
        // A rewardable ad closed before its close listener has completed records no reward, and
        // close is set only after this check.
        if (rewardable && !adDisplay.closeListener.isDone) {
            adDisplay.rewardListener.set(false)
        }
        adDisplay.closeListener.set(true)
    }
}
