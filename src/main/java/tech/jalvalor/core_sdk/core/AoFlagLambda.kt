/*
 * Sets flag to aoTime != 0 only when the ad unit's aoValue is non-zero; cachedAd is ignored.
 */
package tech.jalvalor.core_sdk.core

import kotlin.jvm.internal.Ref

class AoFlagLambda(
    private val adUnitInfo: AdUnitInfo,
    private val flag: Ref.BooleanRef,
) : (Int, CachedAd?) -> Unit {
    override fun invoke(aoTime: Int, cachedAd: CachedAd?) {
        if (adUnitInfo.aoValue != 0) flag.element = aoTime != 0
    }
}
